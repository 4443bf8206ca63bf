/*
 * Stand-in for BillingClient of com.android.billingclient:billing (the Play Billing 7 API that
 * V3_SubscriptionActivity and V3_PremiumMemberActivity call). Google Play is not reachable here,
 * so this client answers unpaid: the connection succeeds, queryProductDetailsAsync lists the
 * catalogue products asked for ("0_prod", a one-time product, and "1_prod", a monthly
 * subscription), launchBillingFlow ends with USER_CANCELED and no purchase, nothing is owned and
 * acknowledgePurchase finds nothing to acknowledge. Every callback is posted to the main thread.
 *
 * answerPaidInTestsOnly: ONLY TEST CODE MAY SET IT (app code never does). When true, launchBillingFlow
 * answers OK with an unacknowledged PURCHASED purchase of the chosen product, which
 * acknowledgePurchase then acknowledges. Tests that set it reset it to false afterwards.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    /** Set by tests only (see the top of this file); the app never sets it. */
    public static volatile boolean answerPaidInTestsOnly = false;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /** The products this stand-in sells. */
    private static final ProductDetails[] CATALOGUE = {
            ProductDetails.oneTime("0_prod", "$9.99"),
            ProductDetails.subscription("1_prod", "$2.99", "1_prod-monthly")
    };

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Tokens of purchases made in paid test mode and not yet acknowledged. */
    private final Set<String> unacknowledged = new HashSet<>();

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    public void startConnection(@NonNull final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
                                         @NonNull final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            for (ProductDetails details : CATALOGUE) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    /** The flow "opens" (OK); its outcome reaches the PurchasesUpdatedListener. */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        final BillingResult outcome;
        final List<Purchase> purchases;
        if (answerPaidInTestsOnly) {
            purchases = new ArrayList<>();
            for (int i = 0; i < params.getProductDetailsParamsList().size(); i++) {
                String token = UUID.randomUUID().toString();
                unacknowledged.add(token);
                purchases.add(new Purchase(token));
            }
            outcome = new BillingResult(BillingResponseCode.OK);
        } else {
            purchases = null;
            outcome = new BillingResult(BillingResponseCode.USER_CANCELED);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(outcome,
                        purchases == null ? null : Collections.unmodifiableList(purchases));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull final AcknowledgePurchaseResponseListener listener) {
        final int code = unacknowledged.remove(params.getPurchaseToken())
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases never occur here. */
        @NonNull
        public Builder enablePendingPurchases() {
            return this;
        }

        @NonNull
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
