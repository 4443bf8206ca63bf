/*
 * Stand-in for AcknowledgePurchaseResponseListener of com.android.billingclient:billing (see
 * BillingClient).
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult);
}
