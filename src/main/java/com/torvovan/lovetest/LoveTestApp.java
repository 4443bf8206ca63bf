/*
 * Holds process-wide state as static fields of the Application subclass, which screens read and
 * write directly. This covers the ad SDK instance and its configuration, horoscope data, memories
 * and love-card paging, and truth-or-dare game state. onCreate starts Firebase and loads the
 * zodiac names before any activity runs. Persisted settings such as push targets, session uid,
 * zodiac sign and notification switches go through small getters and setters over one private
 * SharedPreferences file. The ad SDK is created lazily by whichever activity asks first and set up
 * at most once.
 */
package com.torvovan.lovetest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.torvovan.lovetest.digitalads.model.Ads;
import com.torvovan.lovetest.digitalads.model.AdsConfig;
import com.torvovan.lovetest.digitalads.model.InitConfig;
import com.torvovan.lovetest.digitalads.sdk.DigitalAds;
import com.torvovan.lovetest.model.GameQuestionModel;
import com.torvovan.lovetest.model.HoroscopeModel;
import com.torvovan.lovetest.model.LoveCardModel;
import com.torvovan.lovetest.model.MemoriesItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoveTestApp extends Application {

    public static DigitalAds digitalAds;
    /**
     * Built from InitConfig with a null input when the class loads.
     */
    public static Ads[] ads=InitConfig.parseAds(null);
    public static AdsConfig adsConfig=InitConfig.parseAdsConfig(null);

    /**
     * The preferred banner and interstitial units start as the first entry of each unit list.
     */
    public static String bannerPref=AdsConfig.bannerUnits[0];
    public static String interstitialPref=AdsConfig.interstitialUnits[0];

    /**
     * -1 free, 0 lifetime, 1 subscription.
     */
    public static int premiumUser = -1;
    /**
     * Set while a screen opened from a push is starting; that screen clears it.
     */
    public static boolean isLaunchedFromPush = false;

    /**
     * R.array.zodiac_signs, same order as the zodiac sheet: index 0 is aquarius, 11 is capricorn.
     */
    public static String[] zodiacSigns;
    public static HoroscopeModel horoscopeModel;
    public static String togetherBg = "";
    public static boolean togetherBgLoaded = false;

    // memories tab: paging and sort order sent to memories.php
    public static final String SORT_ASC = "ASC";
    public static final String SORT_DESC = "DESC";
    public static final int MEMORIES_PAGE_SIZE = 10;
    public static String memories_sort = SORT_DESC;
    /**
     * Memories pages count from 1, while the love card pages below count from 0.
     */
    public static int current_memories_page = 1;
    public static ArrayList<MemoriesItem> memories = new ArrayList<>();
    public static ArrayList<Uri> memoriesList = new ArrayList<>();

    // love cards paging
    public static int current_page = 0;
    public static List<LoveCardModel> cardsList = new ArrayList<>();
    public static boolean loading = false;
    public static int logActions = 0;

    // truth or dare game
    public static int gameMode = 0;
    public static int gameType = 1;
    public static int gamePlayerTurn = 0;
    public static int customQuestions = 0;
    /**
     * Comma-separated ids of questions already played, built by addPlayedIds.
     */
    public static String playedIds = "";
    public static List<GameQuestionModel> truthList = new ArrayList<>();
    public static List<GameQuestionModel> dareList = new ArrayList<>();

    public static final String PREFS = "lovetest_app";

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialized before any screen runs, so getAuth's FirebaseAuth.getInstance
        // finds the default app.
        FirebaseApp.initializeApp(this);
        // Loaded once per process, so screens can read zodiacSigns without a Context.
        zodiacSigns = getResources().getStringArray(R.array.zodiac_signs);
    }

    /**
     * Every caller gets the same default bus, so posts and subscriptions meet.
     */
    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public static FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * Applies the process locale to the activity's resources, so a screen created after a locale
     * change shows the strings of that locale.
     */
    public static void setLanguage(Activity activity) {
        // A copy of the current configuration is changed, so the live object is not altered before
        // updateConfiguration applies it.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(Locale.getDefault());
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /**
     * Remembers a played question id, so start-game.php leaves it out of the next rounds.
     */
    public static void addPlayedIds(String id) {
        // The first id is stored bare and later ones are joined with commas; for example, "4"
        // becomes "4,9".
        playedIds = playedIds.isEmpty() ? id : playedIds + "," + id;
    }

    /**
     * All getters and setters below share this one private file. apply updates the in-memory
     * values at once and writes to disk in the background.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Pending push targets: an empty string means nothing is pending.

    public static String getHoroscopePush(Context context) {
        return prefs(context).getString("horoscope_push", "");
    }

    /**
     * The value is stored as given, so passing "" clears the pending target.
     */
    public static void setHoroscopePush(Context context, String value) {
        prefs(context).edit().putString("horoscope_push", value).apply();
    }

    public static String getFeedPush(Context context) {
        return prefs(context).getString("feed_push", "");
    }

    public static void setFeedPush(Context context, String value) {
        prefs(context).edit().putString("feed_push", value).apply();
    }

    public static String getWebPush(Context context) {
        return prefs(context).getString("web_push", "");
    }

    public static void setWebPush(Context context, String value) {
        prefs(context).edit().putString("web_push", value).apply();
    }

    public static String getTogetherAnniversaryPush(Context context) {
        return prefs(context).getString("anniversary_push", "");
    }

    public static void setTogetherAnniversaryPush(Context context, String value) {
        prefs(context).edit().putString("anniversary_push", value).apply();
    }

    public static String getPushToken(Context context) {
        // An empty string is returned when no token was stored.
        return prefs(context).getString("push_token", "");
    }

    /**
     * Session uid from new-session.php; empty until a session was created.
     */
    public static String getUid(Context context) {
        return prefs(context).getString("uid", "");
    }

    public static void setUid(Context context, String uid) {
        prefs(context).edit().putString("uid", uid).apply();
    }

    /**
     * The user's zodiac sign index (0..11), -1 when none is chosen.
     */
    public static int getSign(Context context) {
        // Returns -1 when no sign was ever stored.
        return prefs(context).getInt("sign", -1);
    }

    public static void setSign(Context context, int sign) {
        prefs(context).edit().putInt("sign", sign).apply();
    }

    // Notification settings, all on by default.

    public static boolean dailyHoroscopeNotif(Context context) {
        return prefs(context).getBoolean("notif_horoscope", true);
    }

    public static void setDailyHoroscopeNotif(Context context, boolean on) {
        prefs(context).edit().putBoolean("notif_horoscope", on).apply();
    }

    public static boolean feedNotif(Context context) {
        return prefs(context).getBoolean("notif_feed", true);
    }

    public static void setFeedNotif(Context context, boolean on) {
        prefs(context).edit().putBoolean("notif_feed", on).apply();
    }

    public static boolean anniversaryNotif(Context context) {
        return prefs(context).getBoolean("notif_anniversary", true);
    }

    public static void setAnniversaryNotif(Context context, boolean on) {
        prefs(context).edit().putBoolean("notif_anniversary", on).apply();
    }

    /**
     * notif_all changes only through setAllNotif. The per-kind setters leave it as it is, so it
     * can read true while one kind is off.
     */
    public static boolean allNotif(Context context) {
        return prefs(context).getBoolean("notif_all", true);
    }

    /**
     * The main switch: turning it on or off sets every notification kind to the same value.
     */
    public static void setAllNotif(Context context, boolean on) {
        // One editor and one apply write all four keys together.
        prefs(context).edit()
                .putBoolean("notif_all", on)
                .putBoolean("notif_horoscope", on)
                .putBoolean("notif_feed", on)
                .putBoolean("notif_anniversary", on)
                .apply();
    }

    /**
     * Kept apart from the null check because getAdsInstance can create the instance without
     * calling setup.
     */
    private static boolean adsSetupDone = false;

    /**
     * setup() runs once, on the first call, also when getAdsInstance created the instance first.
     */
    public static void setupAdsInstance(Activity activity){
        // The DigitalAds is constructed with the first activity that reaches either method;
        // activities passed later are not given to the constructor.
        if(digitalAds==null){
            digitalAds=new DigitalAds(activity);
        }
        if(!adsSetupDone){
            digitalAds.setup();
            adsSetupDone=true;
        }
    }

    /**
     * Creates the instance if needed but does not call setup; only setupAdsInstance does that.
     */
    public static DigitalAds getAdsInstance(Activity activity){
        if(digitalAds==null){
            digitalAds=new DigitalAds(activity);
        }
        return digitalAds;
    }

}
