/*
 * Stand-in for Google Play Billing's PurchaseHistoryResponseListener, for this project's host
 * (Robolectric): answered by BillingClient.queryPurchaseHistoryAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records);
}
