/*
 * Stand-in for AdRequest of com.google.android.gms:play-services-ads (see MobileAds): a request
 * with nothing in it, as its callers build it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
