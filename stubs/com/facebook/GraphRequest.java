/*
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service that is not rebuilt): the call
 * goes, off the main thread, to the Graph API at the address of the system property
 * "facebook.graph.url" (Facebook's own by default), with the access token and the parameters
 * (a byte array parameter as a file of a multipart POST). A response whose status is an error, or
 * that is not JSON, has no JSON. The callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Sends each request on its own, not through the SDK's batching; a failure gives only null JSON,
 * with no error object.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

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

    /**
     * Starts a new thread for each call and returns nothing, whereas the SDK returns a task it ran
     * on its executor; the callback is posted to the main thread.
     */
    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(GraphRequest.this, call());
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        }).start();
    }

    private JSONObject call() {
        try {
            String path = graphPath == null ? "" : graphPath.replaceFirst("^/", "");
            StringBuilder query = new StringBuilder("access_token=")
                    .append(accessToken == null ? "" : URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            boolean upload = false;
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value instanceof byte[]) {
                    upload = true;
                } else if (value != null) {
                    query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
            String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com/");
            HttpURLConnection connection;
            if (httpMethod == HttpMethod.POST) {
                connection = (HttpURLConnection) new URL(base + path + (upload ? "?" + query : "")).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", upload ? "multipart/form-data; boundary=" + BOUNDARY
                        : "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                if (upload) {
                    for (String key : parameters.keySet()) {
                        if (parameters.get(key) instanceof byte[]) {
                            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
                                    + "\"; filename=\"" + key + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                            out.write((byte[]) parameters.get(key));
                            out.write("\r\n".getBytes("UTF-8"));
                        }
                    }
                    out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                } else {
                    out.write(query.toString().getBytes("UTF-8"));
                }
                out.close();
            } else {
                connection = (HttpURLConnection) new URL(base + path + "?" + query).openConnection();
            }
            // A status of 400 or above, or any exception below, gives null JSON; the SDK would
            // return a FacebookRequestError on the response instead.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
