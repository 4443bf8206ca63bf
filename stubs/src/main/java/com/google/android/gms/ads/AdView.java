/*
 * Stand-in for AdView of com.google.android.gms:play-services-ads (see MobileAds): a view that,
 * once loadAd has run (posted to the main thread), shows a grey box with the word "Ad" and calls
 * onAdLoaded. In a layout it takes no ads: attributes; the size defaults to BANNER.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torvovan.stubs.AdPlaceholder;

public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Kept for the caller's sake; the placeholder is the same for every unit. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(AdPlaceholder.box(getContext(), adSize.heightDp),
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
