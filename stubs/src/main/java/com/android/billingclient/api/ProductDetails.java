/*
 * Stand-in for ProductDetails of com.android.billingclient:billing (see BillingClient, which
 * holds the catalogue): a one-time product has one-time offer details, a subscription has one
 * offer with one pricing phase and an offer token.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * Holds only an id, a type and offers, built by the two factory methods that BillingClient's
 * catalogue uses. getProductType is package-private here but public in the library. Prices are
 * fixed strings given to the factories rather than values sent by Google Play, so every query
 * answers with the same two prices.
 */
public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    private ProductDetails(String productId, String productType, OneTimePurchaseOfferDetails oneTimeOffer,
                           List<SubscriptionOfferDetails> subscriptionOffers) {
        this.productId = productId;
        this.productType = productType;
        this.oneTimeOffer = oneTimeOffer;
        this.subscriptionOffers = subscriptionOffers;
    }

    static ProductDetails oneTime(String productId, String formattedPrice) {
        return new ProductDetails(productId, BillingClient.ProductType.INAPP,
                new OneTimePurchaseOfferDetails(formattedPrice), null);
    }

    static ProductDetails subscription(String productId, String formattedPrice, String offerToken) {
        return new ProductDetails(productId, BillingClient.ProductType.SUBS, null,
                Collections.singletonList(new SubscriptionOfferDetails(offerToken,
                        new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice))))));
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    /** Null for a subscription. */
    @Nullable
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** Null for a one-time product. */
    @Nullable
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    public static final class OneTimePurchaseOfferDetails {

        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        @NonNull
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {

        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        @NonNull
        public String getOfferToken() {
            return offerToken;
        }

        @NonNull
        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {

        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        @NonNull
        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {

        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        @NonNull
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
