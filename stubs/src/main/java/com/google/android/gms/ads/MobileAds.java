/*
 * Stand-in for MobileAds of com.google.android.gms:play-services-ads, in the old (pre-v20) API
 * that DigitalAds and the screens call. No ad server is reachable here: ads "load" at once (the
 * callback is posted to the main thread) and show a plain placeholder, so the project's own ad
 * logic runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    /** The old form with an app id: nothing to set up. */
    public static void initialize(Context context, String applicationCode) {
    }

    /** Completes at once; the listener is called on the main thread. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
