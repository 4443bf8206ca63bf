/*
 * Stand-in for AppLovinAd of com.applovin:applovin-sdk (see AppLovinSdk): a loaded ad, which its
 * callers only hand back for showing.
 */
package com.applovin.sdk;

public interface AppLovinAd {
}
