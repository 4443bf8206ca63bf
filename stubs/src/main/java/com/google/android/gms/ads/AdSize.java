/*
 * Stand-in for AdSize of com.google.android.gms:play-services-ads (see MobileAds): the two banner
 * sizes DigitalAds uses, each only a height for the placeholder.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
