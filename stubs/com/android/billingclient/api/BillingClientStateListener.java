/*
 * Stand-in for Google Play Billing's BillingClientStateListener, for this project's host
 * (Robolectric): answered by BillingClient.startConnection. The stand-in never disconnects.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
