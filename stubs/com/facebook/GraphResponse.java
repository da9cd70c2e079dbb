/*
 * Stand-in for the Facebook SDK's GraphResponse, for this project's host (Robolectric): either a
 * JSON object (success) or a FacebookRequestError, as made by GraphRequest.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String getRawResponse() {
        return jsonObject != null ? jsonObject.toString() : error.toString();
    }
}
