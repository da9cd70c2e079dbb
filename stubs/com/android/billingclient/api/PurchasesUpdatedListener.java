/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener, for this project's host
 * (Robolectric): answered by BillingClient.launchBillingFlow (a null list when nothing is owned).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
