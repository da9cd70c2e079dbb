/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener, for this project's host
 * (Robolectric): answered by BillingClient.acknowledgePurchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
