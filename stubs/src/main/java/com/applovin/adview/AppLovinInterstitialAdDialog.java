/*
 * Stand-in for AppLovinInterstitialAdDialog of com.applovin:applovin-sdk (see AppLovinSdk and
 * AppLovinInterstitialAd).
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;

public interface AppLovinInterstitialAdDialog {

    boolean isAdReadyToDisplay();

    void showAndRender(AppLovinAd ad);
}
