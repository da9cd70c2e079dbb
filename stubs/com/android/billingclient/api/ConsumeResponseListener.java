/*
 * Stand-in for Google Play Billing's ConsumeResponseListener, for this project's host
 * (Robolectric): answered by BillingClient.consumeAsync with the asked token.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
