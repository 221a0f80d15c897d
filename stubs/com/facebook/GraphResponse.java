/*
 * Stand-in for the Facebook SDK's GraphResponse (a sign-in service that is not rebuilt): the
 * answer to a GraphRequest, null JSON when there was none.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject json;

    GraphResponse(GraphRequest request, JSONObject json) {
        this.request = request;
        this.json = json;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + request.getGraphPath() + ": " + json + "}";
    }
}
