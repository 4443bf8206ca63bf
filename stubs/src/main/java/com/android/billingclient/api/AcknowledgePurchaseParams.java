/*
 * Stand-in for AcknowledgePurchaseParams of com.android.billingclient:billing (see BillingClient).
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Carries the purchase token for acknowledgePurchase; build here accepts an unset token and keeps
 * null, while the library's build throws.
 */
public final class AcknowledgePurchaseParams {

    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String purchaseToken;

        private Builder() {
        }

        @NonNull
        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        @NonNull
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
