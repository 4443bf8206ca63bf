/*
 * Stand-in for AppLovinAdService of com.applovin:applovin-sdk (see AppLovinSdk). Every load
 * succeeds on the main thread. Interstitial ads loaded here and not yet shown make this SDK's
 * interstitial dialog ready (AppLovinInterstitialAdDialog.isAdReadyToDisplay).
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int readyInterstitials;

    AppLovinAdService() {
    }

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (size == AppLovinAdSize.INTERSTITIAL) {
                    readyInterstitials++;
                }
                listener.adReceived(new AppLovinAd() {
                });
            }
        });
    }

    /** Whether a loaded interstitial waits to be shown (for the interstitial dialog). */
    public boolean hasInterstitialReady() {
        return readyInterstitials > 0;
    }

    /** Takes one loaded interstitial for showing; false when none is ready. */
    public boolean takeInterstitial() {
        if (readyInterstitials == 0) {
            return false;
        }
        readyInterstitials--;
        return true;
    }
}
