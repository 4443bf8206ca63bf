/*
 * Stand-in for AdListener of com.google.android.gms:play-services-ads, old API with
 * onAdFailedToLoad(int) (see MobileAds). Callers override what they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    /** Never called here: placeholder ads always load. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
