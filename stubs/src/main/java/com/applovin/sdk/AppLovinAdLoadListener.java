/*
 * Stand-in for AppLovinAdLoadListener of com.applovin:applovin-sdk (see AppLovinSdk).
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    /** Never called here: placeholder ads always load. */
    void failedToReceiveAd(int errorCode);
}
