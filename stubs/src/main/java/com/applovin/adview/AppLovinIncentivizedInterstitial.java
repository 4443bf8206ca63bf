/*
 * Stand-in for AppLovinIncentivizedInterstitial of com.applovin:applovin-sdk (see AppLovinSdk):
 * a rewarded ad. preload "loads" at once (posted to the main thread; its one caller passes no
 * listener); show() shows a full-screen placeholder once per load.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

    public void preload(AppLovinAdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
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
