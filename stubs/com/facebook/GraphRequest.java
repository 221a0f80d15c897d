/*
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service that is not rebuilt): nothing
 * goes to a server. A request without an access token gets a response with no JSON. With one, a
 * POST is kept in memory (getPostedRequests) and answered with the id given to it, and a GET is
 * answered with an empty "data" list, as for an account with nothing in it. The callback runs on
 * the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final List<GraphRequest> posted = new ArrayList<GraphRequest>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    /** A POST whose parameters are the graph object's fields, as strings. */
    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath,
            JSONObject graphObject, Callback callback) {
        Bundle params = new Bundle();
        if (graphObject != null) {
            Iterator<String> keys = graphObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.putString(key, String.valueOf(graphObject.opt(key)));
            }
        }
        return new GraphRequest(accessToken, graphPath, params, HttpMethod.POST, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(this, answer());
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(response);
                }
            });
        }
    }

    /** For tests: the POST requests made with an access token, oldest first. */
    public static List<GraphRequest> getPostedRequests() {
        synchronized (posted) {
            return new ArrayList<GraphRequest>(posted);
        }
    }

    private JSONObject answer() {
        if (accessToken == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            if (httpMethod == HttpMethod.POST) {
                int n;
                synchronized (posted) {
                    posted.add(this);
                    n = posted.size();
                }
                json.put("id", accessToken.getUserId() + "_" + n);
            } else {
                json.put("data", new JSONArray());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
