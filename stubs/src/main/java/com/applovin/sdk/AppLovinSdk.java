/*
 * Stand-in for AppLovinSdk of com.applovin:applovin-sdk (the served 11.5.3 lacks
 * AppLovinInterstitialAdDialog.isAdReadyToDisplay that DigitalAds calls, and no ad server is
 * reachable here). Ads "load" at once (callbacks posted to the main thread) and show a plain
 * placeholder, so the project's own ad logic runs. One instance per application.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    private static AppLovinSdk instance;

    private final Context applicationContext;
    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new AppLovinSdk(applicationContext);
        }
        return instance;
    }

    /** Nothing to set up with no ad server; makes the instance for this application. */
    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
