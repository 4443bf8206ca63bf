/*
 * Stand-in for AppLovinIncentivizedInterstitial of com.applovin:applovin-sdk (see AppLovinSdk):
 * a rewarded ad. preload "loads" at once (posted to the main thread); show() shows a full-screen
 * placeholder once per load.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.torvovan.stubs.AdPlaceholder;

public class AppLovinIncentivizedInterstitial {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    /** The listener may be null. */
    public void preload(final AppLovinAdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.adReceived(new AppLovinAd() {
                    });
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ready;
    }

    public void show(Context context) {
        if (!ready) {
            return;
        }
        ready = false;
        AdPlaceholder.showFullScreen(context, null);
    }
}
