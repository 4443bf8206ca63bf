/*
 * Stand-in for AppLovinAdView of com.applovin:applovin-sdk (see AppLovinSdk): a banner view that,
 * once loadNextAd has run (posted to the main thread), shows a grey box with the word "Ad" and
 * calls adReceived.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.torvovan.stubs.AdPlaceholder;

public class AppLovinAdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AppLovinAdSize size;
    private AppLovinAdLoadListener adLoadListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void loadNextAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(AdPlaceholder.box(getContext(), size.getHeight()),
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                adLoadListener.adReceived(new AppLovinAd() {
                });
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
