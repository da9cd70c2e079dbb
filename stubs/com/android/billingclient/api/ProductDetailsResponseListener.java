/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener, for this project's host
 * (Robolectric): answered by BillingClient.queryProductDetailsAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
}
