/*
 * Stand-in for Google Play Billing's BillingClient, for this project's host (Robolectric). There is
 * no store: product details are made from the asked ids, and a billing flow never pays (it answers
 * USER_CANCELED, or ITEM_ALREADY_OWNED while a purchase of that product is held). Every listener is
 * answered synchronously, on the calling thread. Only test code (same package) puts purchases into
 * "purchases" and calls "listener" with OK itself.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This returns the builder and changes nothing, and build() checks nothing either; in the
         * Play Billing library, build() throws if pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Purchases held; a synchronized list, iterate it under synchronized (purchases). */
    final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<Purchase>());
    /** Answered by launchBillingFlow. */
    PurchasesUpdatedListener listener;
    /** Consumed purchases, kept for the history; guarded by synchronized (purchases). */
    private final List<Purchase> consumed = new ArrayList<>();
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored and no billing service is bound, unlike the library, which connects
     * to Google Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener answer) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        answer.onProductDetailsResponse(ok(), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (purchases) {
            for (BillingFlowParams.ProductDetailsParams asked : params.productDetailsParamsList) {
                for (Purchase purchase : purchases) {
                    if (purchase.getProducts().contains(asked.productDetails.getProductId())) {
                        owned.add(purchase);
                    }
                }
            }
        }
        BillingResult result;
        if (owned.isEmpty()) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
            owned = null;
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED,
                    "Item already owned");
        }
        if (listener != null) {
            listener.onPurchasesUpdated(result, owned);
        }
        return result;
    }

    /**
     * The product type is ignored and every held purchase is returned, while the library returns
     * only purchases of the asked type.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener answer) {
        answer.onQueryPurchasesResponse(ok(), new ArrayList<>(purchases));
    }

    /** Every purchase ever held (held + consumed), whatever the asked product type. */
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params,
                                          PurchaseHistoryResponseListener answer) {
        List<Purchase> everHeld;
        synchronized (purchases) {
            everHeld = new ArrayList<>(purchases);
            everHeld.addAll(consumed);
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (Purchase p : everHeld) {
                records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e); // already parsed once by Purchase
        }
        answer.onPurchaseHistoryResponse(ok(), records);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener answer) {
        // This answers OK for any token, held or not, and records nothing; the library
        // acknowledges the purchase with Google Play.
        answer.onAcknowledgePurchaseResponse(ok());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
        Purchase found = null;
        synchronized (purchases) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    found = purchase;
                }
            }
            if (found != null) {
                purchases.remove(found);
                consumed.add(found);
            }
        }
        BillingResult result = found != null ? ok()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        answer.onConsumeResponse(result, params.purchaseToken);
    }
}
