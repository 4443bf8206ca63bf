/*
 * Loads and shows AdMob and AppLovin ads for one activity, taking each placement's format and
 * network from LoveTestApp.ads and the global switches from LoveTestApp.adsConfig. The expected
 * order starts by constructing the object with the activity and calling setup. On a live
 * connection, setup preloads every AdMob unit to pick the preferred banner and interstitial units,
 * and requests an AppLovin interstitial. Then loadAds builds the ad objects for a placement from
 * those preferred units, showBanner or showIntertitial puts them on screen, and onDestroy detaches
 * the banners. The ad objects live in public fields that each call replaces, and SDK callbacks
 * update them asynchronously.
 */
package com.torvovan.lovetest.digitalads.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.digitalads.model.AdNetwork;
import com.torvovan.lovetest.digitalads.model.AdType;
import com.torvovan.lovetest.digitalads.model.Ads;
import com.torvovan.lovetest.digitalads.model.AdsConfig;

public class DigitalAds {

    /**
     * Set to the activity's package name in the constructor; it stays null when no activity is
     * given.
     */
    public String LOG_TAG;
    public Activity activity;
    public static String BACKEND_URL = "https://ads-config.example/config";

    public AdRequest adRequest;
    /**
     * Index into the AdsConfig banner units of the highest-indexed unit that has loaded during
     * preloading. Preloading only raises it, so a later preload never picks a lower unit.
     */
    public int selectedBanner = 0;
    /**
     * Same rule as selectedBanner, applied to the AdsConfig interstitial units.
     */
    public int selectedInterstitial = 0;
    public AppLovinIncentivizedInterstitial appLovinIncent;
    public AppLovinInterstitialAdDialog appLovinInterstitialAdDialog;
    /**
     * Last ad handed to appLovinAdLoadListener. Failures leave it unchanged, so it stays null
     * until the first AppLovin interstitial arrives.
     */
    public AppLovinAd loadedAd;
    /**
     * AdMob banner built by loadAds, or by the AppLovin failure fallback in showBanner, and
     * attached by showBanner; onDestroy clears it.
     */
    public AdView admobBanner;
    /**
     * Current AdMob interstitial: loadAds creates it on the preferred unit, and showAdmobBackup or
     * the two-argument showIntertitial replace it with an ad on the backup unit.
     */
    public com.google.android.gms.ads.InterstitialAd admobInterstitialAd;
    /**
     * AppLovin banner that loadAds creates but only showBanner loads.
     */
    public AppLovinAdView appLovinBanner;
    public AppLovinAdLoadListener appLovinAdLoadListener;

    /**
     * Return values of showIntertitial(Activity, int, boolean).
     */
    public static final int AD_SHOWN = 0;
    public static final int NO_AD = 1;

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; the banner key also serves
     * as the marker that state was saved.
     */
    public static final String STATE_BANNER_PREF = "digitalads.banner_pref";
    public static final String STATE_INTERSTITIAL_PREF = "digitalads.interstitial_pref";
    public static final String STATE_SELECTED_BANNER = "digitalads.selected_banner";
    public static final String STATE_SELECTED_INTERSTITIAL = "digitalads.selected_interstitial";

    public DigitalAds(Activity activity) {

        // With a null activity, every field stays null, and setup returns without doing any work.
        if (activity != null) {
            this.activity = activity;
            this.LOG_TAG = activity.getPackageName();
            adRequest = new AdRequest.Builder().build();
            // One AppLovin dialog per instance, reused by every AppLovin interstitial show; it
            // renders loadedAd.
            appLovinInterstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
            // Caches each AppLovin interstitial the SDK delivers. Failures are ignored, so the
            // previous loadedAd stays in place.
            appLovinAdLoadListener = new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    loadedAd = appLovinAd;
                }

                @Override
                public void failedToReceiveAd(int i) {
                }
            };
        }
    }

    /**
     * Starts preloading through a background task. Nothing happens without an activity, or when
     * checkNetworkState finds neither Wi-Fi nor mobile data connected.
     */
    public void setup() {

        if (activity != null && checkNetworkState(activity)) {
            // The background step only logs and returns true, so onPostExecute on the UI thread
            // always reaches the preload check.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... args) {
                    Log.d(LOG_TAG, "Ads config Completed. - ");

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    onConfigLoaded(success);
                }

                protected void onConfigLoaded(final Boolean success) {
                    super.onPostExecute(success);

                    // Preloading runs only when LoveTestApp.adsConfig has preload on, as the
                    // default JSON sets it. When preload is off, loadAds uses whatever bannerPref
                    // and interstitialPref already held.
                    if (success && activity != null && LoveTestApp.adsConfig.isPreload()) {

                        preloadAdmobAds(AdType.BANNER, activity);
                        preloadAdmobAds(AdType.INTERSTITIAL, activity);

                        // The ad arrives asynchronously through appLovinAdLoadListener into
                        // loadedAd, which the AppLovin interstitial paths later render.
                        AppLovinSdk.getInstance(activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, appLovinAdLoadListener);
                    }
                }

            }.execute();
        }

    }

    /**
     * Creates the ad objects for a placement and starts loading them, replacing any earlier ones
     * in the fields. It does nothing for a missing or disabled entry, for splash or exit types, or
     * for network codes that have no case. A placement outside the array throws inside the try and
     * is ignored.
     */
    public void loadAds(final Activity activity, int placement) {

        try {
            final Ads adConfig = LoveTestApp.ads[placement];
            if (adConfig != null && adConfig.isEnabled()) {
                switch (adConfig.getType()) {
                    case AdType.BANNER:
                        switch (adConfig.getAd()) {
                            case AdNetwork.ADMOB:
                                // The unit comes from LoveTestApp.bannerPref, which banner
                                // preloading sets to the highest-indexed unit that loaded. A call
                                // made before those callbacks fire uses the earlier value.
                                admobBanner = new AdView(activity);
                                admobBanner.setAdSize(AdSize.SMART_BANNER);
                                admobBanner.setAdUnitId(LoveTestApp.bannerPref);
                                try {
                                    if (admobBanner != null && adRequest != null) {
                                        admobBanner.loadAd(adRequest);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case AdNetwork.APPLOVIN:
                                // Only the view is made here; showBanner attaches it, sets its
                                // listener and loads it.
                                appLovinBanner = new AppLovinAdView(AppLovinAdSize.BANNER, activity);
                                break;
                        }
                        break;
                    case AdType.INTERSTITIAL:
                        switch (adConfig.getAd()) {
                            case AdNetwork.ADMOB:
                                admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
                                // Uses the unit chosen by interstitial preloading, as it stands at
                                // the moment of this call.
                                admobInterstitialAd.setAdUnitId(LoveTestApp.interstitialPref);
                                admobInterstitialAd.loadAd(new AdRequest.Builder().build());
                                // After each close, the same object requests a fresh ad, so the
                                // next show finds one loaded. showAdmobInterstitial replaces this
                                // listener with its own.
                                admobInterstitialAd.setAdListener(new AdListener() {

                                    @Override
                                    public void onAdClosed() {
                                        if (admobInterstitialAd != null) {
                                            admobInterstitialAd.loadAd(new AdRequest.Builder().build());
                                        }
                                    }
                                });
                                break;
                        }
                        break;
                    case AdType.VIDEO:
                        switch (adConfig.getAd()) {
                            case AdNetwork.ADMOB:
                                break;
                            case AdNetwork.APPLOVIN:
                                // Preloaded with no listener; showIntertitial shows it only once
                                // the SDK reports it ready.
                                appLovinIncent = AppLovinIncentivizedInterstitial.create(activity);
                                appLovinIncent.preload(null);
                                break;
                        }
                        break;
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Attaches the banner that loadAds built for this placement into container and sets up a
     * fallback in case the load fails. Only the placement's network is checked, not its type, so
     * the placement needs to be a banner placement that loadAds has already prepared.
     */
    public void showBanner(Activity activity, int placement, final ViewGroup container) {

        try {
            final Ads adConfig = LoveTestApp.ads[placement];
            if (adConfig != null && adConfig.isEnabled()) {
                switch (adConfig.getAd()) {
                    case AdNetwork.ADMOB:
                        if (admobBanner != null) {
                            container.addView(admobBanner);
                        }
                        // On a failed load, the banner is removed. If a backup unit is set, a new
                        // banner on that unit takes its place; no field holds that backup view, so
                        // onDestroy removes it only through removeAllViews.
                        admobBanner.setAdListener(new AdListener() {

                            @Override
                            public void onAdFailedToLoad(int error) {
                                super.onAdFailedToLoad(error);
                                Log.d("TAG", "AdNetwork.ADMOB - Banner wasn't loaded yet.");
                                container.removeView(admobBanner);
                                // Both null and the text "null" mean no backup, because
                                // parseAdsConfig keeps a JSON null as that text.
                                if (activity != null && LoveTestApp.adsConfig.getBanner_backup() != null && !LoveTestApp.adsConfig.getBanner_backup().equals("null")) {
                                    AdView adView = new AdView(activity);
                                    adView.setAdSize(AdSize.SMART_BANNER);
                                    adView.setAdUnitId(LoveTestApp.adsConfig.getBanner_backup());
                                    container.addView(adView);
                                    try {
                                        adView.loadAd(adRequest);

                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                        break;
                    case AdNetwork.APPLOVIN:

                        if (appLovinBanner != null) {

                            container.addView(appLovinBanner);
                            // Full width, with AppLovin's banner height converted from dp to
                            // pixels for this screen.
                            appLovinBanner.setLayoutParams(new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    AppLovinSdkUtils.dpToPx(activity, AppLovinAdSize.BANNER.getHeight())));

                            // Set before loadNextAd, so a failure is reported to this listener.
                            appLovinBanner.setAdLoadListener(new AppLovinAdLoadListener() {
                                @Override
                                public void adReceived(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void failedToReceiveAd(int i) {
                                    // On failure, the AppLovin view is swapped for an AdMob banner
                                    // on the preferred unit, which also replaces any earlier
                                    // admobBanner.
                                    container.removeView(appLovinBanner);

                                    admobBanner = new AdView(activity);
                                    admobBanner.setAdSize(AdSize.SMART_BANNER);
                                    admobBanner.setAdUnitId(LoveTestApp.bannerPref);
                                    container.addView(admobBanner);
                                    try {
                                        admobBanner.loadAd(adRequest);
                                    } catch (Exception e) {

                                    }
                                }
                            });

                            // Starts the load whose result drives the listener above.
                            appLovinBanner.loadNextAd();
                        }
                        break;
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the placement's interstitial, video or exit ad without reporting the outcome. For an
     * AdMob placement, it tries the loaded AdMob ad first, then a backup-unit ad shown once it
     * loads, then a ready AppLovin ad. An AppLovin placement tries AppLovin first, then the
     * backup, then AppLovin again.
     */
    public void showIntertitial(Activity activity, int placement) {

        try {
            final Ads adConfig = LoveTestApp.ads[placement];
            if (adConfig != null && adConfig.isEnabled()) {
                switch (adConfig.getType()) {
                    case AdType.INTERSTITIAL:
                        switch (adConfig.getAd()) {
                            case AdNetwork.ADMOB:

                                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                                    admobInterstitialAd.show();
                                    // This break leaves the inner switch, skipping the fallbacks
                                    // and the log line.
                                    break;
                                }
                                if (LoveTestApp.adsConfig.getInterstitial_backup() != null && !LoveTestApp.adsConfig.getInterstitial_backup().equals("null")) {
                                    // The backup ad replaces admobInterstitialAd, so the listener
                                    // from loadAds that reloads after a close no longer applies to
                                    // the current ad.
                                    admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
                                    admobInterstitialAd.setAdUnitId(LoveTestApp.adsConfig.getInterstitial_backup());
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    admobInterstitialAd.loadAd(adRequest);
                                    admobInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            admobInterstitialAd.show();
                                        }
                                    });
                                } else {

                                    if (appLovinInterstitialAdDialog.isAdReadyToDisplay() && activity != null) {
                                        appLovinInterstitialAdDialog.showAndRender(loadedAd);
                                    }
                                }
                                // Logged on every fallback path, including when a backup was
                                // requested or an AppLovin ad was shown.
                                Log.d("TAG", "AdNetwork.ADMOB - interstitial wasn't loaded yet.");
                                break;
                            case AdNetwork.APPLOVIN:

                                if (appLovinInterstitialAdDialog.isAdReadyToDisplay() && activity != null) {
                                    appLovinInterstitialAdDialog.showAndRender(loadedAd);
                                    break;
                                }
                                if (LoveTestApp.adsConfig.getInterstitial_backup() != null && !LoveTestApp.adsConfig.getInterstitial_backup().equals("null")) {
                                    admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
                                    admobInterstitialAd.setAdUnitId(LoveTestApp.adsConfig.getInterstitial_backup());
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    admobInterstitialAd.loadAd(adRequest);
                                    admobInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            admobInterstitialAd.show();
                                        }
                                    });
                                } else {

                                    if (appLovinInterstitialAdDialog.isAdReadyToDisplay() && activity != null) {
                                        appLovinInterstitialAdDialog.showAndRender(loadedAd);
                                    }
                                }
                                Log.d("TAG", "AdNetwork.APPLOVIN - interstitial wasn't loaded yet.");
                                break;
                        }
                        break;
                    case AdType.VIDEO:
                        switch (adConfig.getAd()) {
                            case AdNetwork.ADMOB:
                                break;
                            case AdNetwork.APPLOVIN:
                                // appLovinIncent exists only after loadAds has run for a video
                                // placement; otherwise this line throws, and the catch ends the
                                // call quietly.
                                if (appLovinIncent.isAdReadyToDisplay() && activity != null) {
                                    appLovinIncent.show(activity);
                                }
                                break;
                        }
                        break;
                    // Exit placements are shown only through AppLovin, so an AdMob exit placement
                    // does nothing.
                    case AdType.EXIT:
                        switch (adConfig.getAd()) {
                            case AdNetwork.APPLOVIN:
                                if (appLovinInterstitialAdDialog.isAdReadyToDisplay() && activity != null) {
                                    appLovinInterstitialAdDialog.showAndRender(loadedAd);
                                }
                                break;
                        }
                        break;

                }


            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the ad for a placement in the same order of tries as showIntertitial(Activity, int),
     * and tells the caller whether it may go on: NO_AD (1) when nothing was shown, so the caller
     * carries on itself, or AD_SHOWN (0) when an ad is on screen or on its way (the AdMob backup
     * unit is shown once it has loaded). With finish set, the activity is finished when that ad
     * is closed (or the backup fails to load); an AppLovin ad, shown in AppLovin's own screen,
     * finishes it at once.
     */
    public int showIntertitial(final Activity activity, int placement, final boolean finish) {

        try {
            final Ads adConfig = LoveTestApp.ads[placement];
            if (adConfig != null && adConfig.isEnabled()) {
                switch (adConfig.getType()) {
                    case AdType.INTERSTITIAL:
                        switch (adConfig.getAd()) {
                            case AdNetwork.ADMOB:
                                // The calls short-circuit: each one runs only when the previous
                                // one returned false. showAdmobBackup returns true whenever a
                                // backup unit is set, so AppLovin is reached only when there is no
                                // backup.
                                if (showAdmobInterstitial(activity, finish)
                                        || showAdmobBackup(activity, finish)
                                        || showAppLovinInterstitial(activity, finish)) {
                                    return AD_SHOWN;
                                }
                                Log.d("TAG", "AdNetwork.ADMOB - interstitial wasn't loaded yet.");
                                break;
                            case AdNetwork.APPLOVIN:
                                // The same chain, starting from AppLovin. With no backup and no
                                // ready AppLovin ad, the result is NO_AD.
                                if (showAppLovinInterstitial(activity, finish)
                                        || showAdmobBackup(activity, finish)) {
                                    return AD_SHOWN;
                                }
                                Log.d("TAG", "AdNetwork.APPLOVIN - interstitial wasn't loaded yet.");
                                break;
                        }
                        break;
                    case AdType.VIDEO:
                        // appLovinIncent is checked for null here, so a video placement that
                        // loadAds never prepared yields NO_AD.
                        if (adConfig.getAd() == AdNetwork.APPLOVIN && appLovinIncent != null
                                && appLovinIncent.isAdReadyToDisplay() && activity != null) {
                            appLovinIncent.show(activity);
                            // The video plays in AppLovin's own screen, so the activity is
                            // finished at once when finish is set.
                            if (finish) activity.finish();
                            return AD_SHOWN;
                        }
                        break;
                    case AdType.EXIT:
                        // For example, an exit placement on AdMob goes straight to NO_AD, and so
                        // does an AppLovin exit placement with no ad ready.
                        if (adConfig.getAd() == AdNetwork.APPLOVIN && showAppLovinInterstitial(activity, finish)) {
                            return AD_SHOWN;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception, such as one from a placement id outside LoveTestApp.ads, is logged
            // and turns into NO_AD.
            Log.d("TAG", "interstitial failed: " + e);
        }
        return NO_AD;
    }

    /**
     * Shows the AdMob interstitial that loadAds prepared, if it has loaded. Closing it requests
     * the next one, as loadAds does.
     */
    public boolean showAdmobInterstitial(final Activity activity, final boolean finish) {
        // Returns false with no side effect when loadAds has built no ad or the ad has not loaded
        // yet.
        if (admobInterstitialAd == null || !admobInterstitialAd.isLoaded()) return false;
        // The local copy makes the listener reload and finish for the ad actually shown, even if
        // showAdmobBackup later swaps the field.
        final com.google.android.gms.ads.InterstitialAd shown = admobInterstitialAd;
        // This listener replaces the one loadAds set: it keeps the reload on close and adds the
        // optional finish.
        shown.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown.loadAd(new AdRequest.Builder().build());
                if (finish && activity != null) activity.finish();
            }
        });
        shown.show();
        return true;
    }

    /**
     * Requests an ad on the backup unit, when one is set, and shows it as soon as it loads. The
     * backup replaces admobInterstitialAd, as in showIntertitial(Activity, int).
     */
    public boolean showAdmobBackup(final Activity activity, final boolean finish) {
        String backup = LoveTestApp.adsConfig.getInterstitial_backup();
        // With no backup unit (null or the text "null") or no activity, it returns false, so the
        // caller tries its next option.
        if (backup == null || backup.equals("null") || activity == null) return false;
        final com.google.android.gms.ads.InterstitialAd backupAd = new com.google.android.gms.ads.InterstitialAd(activity);
        // Assigned before loading, so a later showAdmobInterstitial finds this ad once it has
        // loaded.
        admobInterstitialAd = backupAd;
        backupAd.setAdUnitId(backup);
        // The listener is set before loadAd so no callback is missed. With finish set, both a
        // failed load and a close finish the activity, so the screen is left in either case.
        backupAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                backupAd.show();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                if (finish) activity.finish();
            }

            @Override
            public void onAdClosed() {
                if (finish) activity.finish();
            }
        });
        backupAd.loadAd(new AdRequest.Builder().build());
        // True means only that the request was sent: the ad may still fail, yet the caller has
        // already reported AD_SHOWN.
        return true;
    }

    /**
     * Shows the AppLovin interstitial cached by the constructor's listener, if one is ready.
     */
    public boolean showAppLovinInterstitial(Activity activity, boolean finish) {
        // Needs the dialog from the constructor, an activity, and an ad that the SDK reports
        // ready.
        if (appLovinInterstitialAdDialog == null || activity == null || !appLovinInterstitialAdDialog.isAdReadyToDisplay()) {
            return false;
        }
        appLovinInterstitialAdDialog.showAndRender(loadedAd);
        // Finished straight after showing, as with the video in showIntertitial.
        if (finish) activity.finish();
        return true;
    }

    /**
     * Takes the banner out of the closing screen's container and forgets it, so this shared
     * instance keeps no view of a destroyed activity. container may be null.
     */
    public void onDestroy(ViewGroup container) {
        if (container == null) return;
        // Only a banner whose parent is this container is destroyed and dropped; a banner shown in
        // another container is left alone.
        if (admobBanner != null && admobBanner.getParent() == container) {
            admobBanner.destroy();
            admobBanner = null;
        }
        if (appLovinBanner != null && appLovinBanner.getParent() == container) {
            appLovinBanner.destroy();
            appLovinBanner = null;
        }
        // Also removes views that no field holds, such as the backup banner that showBanner adds
        // after a failure.
        container.removeAllViews();
    }

    /**
     * Keeps the units that preloading chose, so they survive the process being recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        // The pref strings live in LoveTestApp statics, and saving the indices lets the next
        // preload keep comparing against the saved choice.
        outState.putString(STATE_BANNER_PREF, LoveTestApp.bannerPref);
        outState.putString(STATE_INTERSTITIAL_PREF, LoveTestApp.interstitialPref);
        outState.putInt(STATE_SELECTED_BANNER, selectedBanner);
        outState.putInt(STATE_SELECTED_INTERSTITIAL, selectedInterstitial);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A bundle without the banner key was not written by onSaveInstanceState, so the current
        // values stay. For any other missing key, the defaults below keep the current value.
        if (savedInstanceState == null || !savedInstanceState.containsKey(STATE_BANNER_PREF)) return;
        LoveTestApp.bannerPref = savedInstanceState.getString(STATE_BANNER_PREF, LoveTestApp.bannerPref);
        LoveTestApp.interstitialPref = savedInstanceState.getString(STATE_INTERSTITIAL_PREF, LoveTestApp.interstitialPref);
        selectedBanner = savedInstanceState.getInt(STATE_SELECTED_BANNER, selectedBanner);
        selectedInterstitial = savedInstanceState.getInt(STATE_SELECTED_INTERSTITIAL, selectedInterstitial);
    }

    /**
     * True when Google Play services are usable on this device (needed before MobileAds starts).
     */
    public static boolean checkGooglePlayServices(Context context) {
        try {
            // Any exception from the availability check counts as unavailable.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requests an ad from every AdMob unit of the given type at once to find which units can fill.
     * The highest-indexed unit that loads is recorded as the preferred unit in LoveTestApp. The ad
     * objects made here are never shown or attached; loadAds later builds new ones on the chosen
     * unit. Other type codes do nothing, and exceptions are swallowed.
     */
    public void preloadAdmobAds(final int type, final Activity activity) {

        try {
            Log.d("Ads", "preloading - ad");
            switch (type) {
                case AdType.BANNER:
                    AdSize size = AdSize.BANNER;
                    // One AdView per banner unit, all loading in parallel at the standard banner
                    // size.
                    for (int i = 0; i < AdsConfig.getBannerUnits().length; i++) {
                        AdView adView = new AdView(activity);
                        adView.setAdSize(size);
                        adView.setAdUnitId(AdsConfig.getBannerUnit(i));
                        AdRequest request = new AdRequest.Builder().build();
                        adView.loadAd(request);
                        // Copied to a final local so the listener sees this iteration's index.
                        final int unitIndex = i;
                        // Suppose selectedBanner is 0 and units 2 and 5 load. If 5 loads first,
                        // bannerPref becomes unit 5 and selectedBanner becomes 5, and unit 2 is
                        // then skipped because 2 < 5. If 2 loads first, it is chosen and later
                        // replaced by 5. A unit that never loads is never chosen, and with no
                        // loads at all the pref stays as it was.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                if (unitIndex >= selectedBanner) {
                                    LoveTestApp.bannerPref = AdsConfig.getBannerUnit(unitIndex);
                                    selectedBanner = unitIndex;
                                }
                            }
                        });
                    }
                    break;
                case AdType.INTERSTITIAL:
                    // One InterstitialAd per entry in the shared interstitial unit list, which
                    // starts with eleven units.
                    for (int i = 0; i < AdsConfig.getInterstitialUnits().length; i++) {
                        final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
                        interstitialAd.setAdUnitId(AdsConfig.getInterstitialUnit(i));
                        AdRequest request = new AdRequest.Builder().build();
                        interstitialAd.loadAd(request);
                        final int unitIndex = i;
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // Same rule as for banners, with an extra check that the ad object
                                // reports itself loaded.
                                if (unitIndex >= selectedInterstitial && interstitialAd.isLoaded()) {
                                    LoveTestApp.interstitialPref = AdsConfig.getInterstitialUnit(unitIndex);
                                    selectedInterstitial = unitIndex;
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * True when Wi-Fi or mobile data is connected; other transports count as offline. On a device
     * lacking one of the two types, getNetworkInfo returns null for it, and that type is treated
     * as not connected.
     */
    public static boolean checkNetworkState(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean isWifi = false;

        if (wifiNetwork != null) {
            isWifi = wifiNetwork.isConnected();
        }

        boolean isMobile = false;

        if (mobileNetwork != null) {
            isMobile = mobileNetwork.isConnected();
        }

        return isWifi || isMobile;
    }
}
