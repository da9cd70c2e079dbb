/*
 * Stand-in for Google Play Billing's ProductDetails, for this project's host (Robolectric): made by
 * BillingClient from an asked product id, with a name, title and description derived from it and
 * one fixed one-time offer ($0.99).
 */
package com.android.billingclient.api;

public class ProductDetails {
    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode,
                                    long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer =
            new OneTimePurchaseOfferDetails("$0.99", "USD", 990000L);

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    public String getTitle() {
        return productId + " (stand-in)";
    }

    public String getDescription() {
        return "Stand-in product " + productId;
    }

    /**
     * This returns the $0.99 offer whatever the product type, while in the library a subscription
     * has no one-time offer and gets null.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + productType
                + ", title=" + getTitle() + ", price=" + offer.getFormattedPrice()
                + " " + offer.getPriceCurrencyCode() + "}";
    }
}
