/*
 * Stand-in for InitializationStatus of com.google.android.gms:play-services-ads (see MobileAds).
 * Its callers read nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
