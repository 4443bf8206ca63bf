package com.torvovan.lovetest;

import android.app.Activity;
import android.app.Application;

import com.torvovan.lovetest.digitalads.model.Ads;
import com.torvovan.lovetest.digitalads.model.AdsConfig;
import com.torvovan.lovetest.digitalads.model.InitConfig;
import com.torvovan.lovetest.digitalads.sdk.DigitalAds;

/**
 * Holds one shared ad client as a static, created lazily by the first activity that asks for it.
 */
public class LoveTestApp extends Application {

    public static DigitalAds digitalAds;
    public static Ads[] ads=InitConfig.parseAds(null);
    public static AdsConfig adsConfig=InitConfig.parseAdsConfig(null);

    public static String bannerPref=AdsConfig.bannerUnits[0];
    public static String interstitialPref=AdsConfig.interstitialUnits[0];



    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * setup() runs only if this call creates the instance. If getAdsInstance created it first,
     * setup is skipped.
     */
    public static void setupAdsInstance(Activity activity){
        if(digitalAds==null){
            digitalAds=new DigitalAds(activity);
            digitalAds.setup();
        }
    }

    /**
     * Creates the client without calling setup().
     */
    public static DigitalAds getAdsInstance(Activity activity){
        if(digitalAds==null){
            digitalAds=new DigitalAds(activity);
        }
        return digitalAds;
    }

}
