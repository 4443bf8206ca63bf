/*
 * Stand-in for AppLovinAdSize of com.applovin:applovin-sdk (see AppLovinSdk): the two sizes
 * DigitalAds uses, with their height in dp (-1: the whole screen).
 */
package com.applovin.sdk;

public final class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize(50);
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize(-1);

    private final int height;

    private AppLovinAdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
