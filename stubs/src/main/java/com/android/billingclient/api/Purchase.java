/*
 * Stand-in for Purchase of com.android.billingclient:billing (see BillingClient). Purchases exist
 * only in the paid mode that tests switch on; they are PURCHASED and not yet acknowledged.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /** A purchase handed to the listener has not been acknowledged yet. */
    public boolean isAcknowledged() {
        return false;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }
}
