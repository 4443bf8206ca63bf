/*
 * Stand-in for AppLovinInterstitialAd of com.applovin:applovin-sdk (see AppLovinSdk): makes the
 * interstitial dialog. The dialog is ready while an interstitial loaded through the SDK's ad
 * service waits to be shown; showAndRender shows a full-screen placeholder and uses that ad up.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;
import com.torvovan.stubs.AdPlaceholder;

public class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(final AppLovinSdk sdk, final Context context) {
        return new AppLovinInterstitialAdDialog() {
            @Override
            public boolean isAdReadyToDisplay() {
                return sdk.getAdService().hasInterstitialReady();
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                if (ad != null && sdk.getAdService().takeInterstitial()) {
                    AdPlaceholder.showFullScreen(context, null);
                }
            }
        };
    }
}
