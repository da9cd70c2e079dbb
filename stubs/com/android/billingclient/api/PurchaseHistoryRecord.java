/*
 * Stand-in for Google Play Billing's PurchaseHistoryRecord, for this project's host
 * (Robolectric): the original JSON of a purchase the client has held, with its token.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String purchaseToken;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.purchaseToken = new JSONObject(originalJson).optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
