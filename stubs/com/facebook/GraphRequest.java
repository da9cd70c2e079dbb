/*
 * Stand-in for the Facebook SDK's GraphRequest, for this project's host (Robolectric): no network;
 * executeAsync() answers synchronously on the calling thread. Only "me" / "/me" is known.
 * Parameters and HTTP method are ignored.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        GraphResponse response;
        if (accessToken == null) {
            response = new GraphResponse(null,
                    new FacebookRequestError(190, "An active access token must be used"));
        } else if ("me".equals(graphPath) || "/me".equals(graphPath)) {
            response = new GraphResponse(
                    new JSONObject(Collections.singletonMap("id", accessToken.getUserId())), null);
        } else {
            response = new GraphResponse(null,
                    new FacebookRequestError(100, "Unsupported request: " + graphPath));
        }
        callback.onCompleted(response);
    }
}
