package com.android.billingclient.api;

import java.util.Collections;

import org.json.JSONException;

/** Test-only: makes the stand-in client hold a purchase, and optionally reports it as paid. */
public class PaidPurchase {
    /** Adds the purchase to those the client holds, without telling the listener. */
    public static Purchase hold(BillingClient client, String json, String signature) throws JSONException {
        Purchase purchase = new Purchase(json, signature);
        client.purchases.add(purchase);
        return purchase;
    }

    /** Holds the purchase and reports it paid (OK) to the client's listener. */
    public static void pay(BillingClient client, String json, String signature) throws JSONException {
        client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(hold(client, json, signature)));
    }

    /** The products of the purchases the client holds now. */
    public static String held(BillingClient client) {
        synchronized (client.purchases) {
            StringBuilder ids = new StringBuilder();
            for (Purchase p : client.purchases) ids.append(p.getProducts().get(0)).append(' ');
            return ids.toString().trim();
        }
    }
}
