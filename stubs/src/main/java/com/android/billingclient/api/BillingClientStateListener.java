/*
 * Stand-in for BillingClientStateListener of com.android.billingclient:billing (see
 * BillingClient).
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {

    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    /** Never called here: the connection does not drop. */
    void onBillingServiceDisconnected();
}
