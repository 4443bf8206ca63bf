/*
 * Holds the app-wide ad switches read from the "ad_config" JSON object and the backup AdMob unit
 * ids. It also holds the lists of AdMob banner and interstitial units that DigitalAds preloads to
 * choose a preferred unit. The switches and backups belong to each instance, while the unit lists
 * are static and shared by every instance.
 */
package com.torvovan.lovetest.digitalads.model;

public class AdsConfig {

    private boolean splash;
    private boolean exit;
    private boolean returnAd;
    private boolean preload;
    private boolean adincube;
    private boolean admob;
    /**
     * Eight banner units; preloadAdmobAds requests each one, and the highest index that loads
     * becomes the preferred banner.
     */
    public static String[] bannerUnits = {
            "YOUR_BANNER_UNIT_ID_1",
            "YOUR_BANNER_UNIT_ID_2",
            "YOUR_BANNER_UNIT_ID_3",
            "YOUR_BANNER_UNIT_ID_4",
            "YOUR_BANNER_UNIT_ID_5",
            "YOUR_BANNER_UNIT_ID_6",
            "YOUR_BANNER_UNIT_ID_7",
            "YOUR_BANNER_UNIT_ID_8"};
    public static String[] interstitialUnits = {
            "YOUR_INTERSTITIAL_UNIT_ID_1",
            "YOUR_INTERSTITIAL_UNIT_ID_2",
            "YOUR_INTERSTITIAL_UNIT_ID_3",
            "YOUR_INTERSTITIAL_UNIT_ID_4",
            "YOUR_INTERSTITIAL_UNIT_ID_5",
            "YOUR_INTERSTITIAL_UNIT_ID_6",
            "YOUR_INTERSTITIAL_UNIT_ID_7",
            "YOUR_INTERSTITIAL_UNIT_ID_8",
            "YOUR_INTERSTITIAL_UNIT_ID_9",
            "YOUR_INTERSTITIAL_UNIT_ID_10",
            "YOUR_INTERSTITIAL_UNIT_ID_11"};
    /**
     * The backups stay null until parseAdsConfig sets them. A JSON null arrives as the text
     * "null", which DigitalAds treats the same as null.
     */
    private String interstitialBackup = null;
    private String bannerBackup = null;

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isReturnAd() {
        return returnAd;
    }

    public void setReturnAd(boolean returnAd) {
        this.returnAd = returnAd;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public boolean isAdmob() {
        return admob;
    }

    public void setAdmob(boolean admob) {
        this.admob = admob;
    }

    public boolean isAdincube() {
        return adincube;
    }

    public void setAdincube(boolean adincube) {
        this.adincube = adincube;
    }

    /**
     * An index outside the current array throws ArrayIndexOutOfBoundsException, so callers loop
     * only up to getBannerUnits().length.
     */
    public static String getBannerUnit(int index) {
        return bannerUnits[index];
    }

    public static String[] getBannerUnits() {
        return bannerUnits;
    }

    /**
     * Although this is an instance method, it replaces the static array, so the new list applies
     * to every instance and to the next preload.
     */
    public void setBannerUnits(String[] bannerUnits) {
        AdsConfig.bannerUnits = bannerUnits;
    }

    public static String getInterstitialUnit(int index) {
        return interstitialUnits[index];
    }

    public static String[] getInterstitialUnits() {
        return interstitialUnits;
    }

    public void setInterstitialUnits(String[] interstitialUnits) {
        AdsConfig.interstitialUnits = interstitialUnits;
    }

    public String getInterstitial_backup() {
        return interstitialBackup;
    }

    public void setInterstitial_backup(String interstitialBackup) {
        this.interstitialBackup = interstitialBackup;
    }

    public String getBanner_backup() {
        return bannerBackup;
    }

    public void setBanner_backup(String bannerBackup) {
        this.bannerBackup = bannerBackup;
    }
}
