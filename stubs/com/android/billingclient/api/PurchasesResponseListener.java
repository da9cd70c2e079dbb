/*
 * Stand-in for Google Play Billing's PurchasesResponseListener, for this project's host
 * (Robolectric): answered by BillingClient.queryPurchasesAsync (never with a null list).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
