/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a fragment container that opens
 * on MainFragment. onCreate records the first-launch day for a rating prompt, then schedules
 * delayed work on three handlers: an early ad load, and after 500 ms a task that starts the ad
 * SDKs and Firebase Remote Config. Fetched config values overwrite the menu and ads fields here
 * and the ad settings held statically in LoveTestApp. Each task clears its own field when it runs,
 * so onPause and onStop drop pending posts and onResume posts again only the tasks that have not
 * run yet.
 */
package com.torvovan.lovetest;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.navigation.NavigationView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.hsalf.smilerating.SmileRating;
import com.torvovan.lovetest.digitalads.model.InitConfig;
import com.torvovan.lovetest.fragments.HistoryFragment;
import com.torvovan.lovetest.fragments.MainFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Day key made by joining day of month, 0-based month and year with no separators, e.g. 5
     * March 2024 gives "5" + "2" + "2024" = "522024".
     */
    String todayKey;
    public SharedPreferences prefs;
    /**
     * Holds "non" until read from prefs, then either the day key of the first launch or "ok" once
     * a rating of 2 or more was given in the rate dialog.
     */
    String rateStatus = "non";
    private ImageView drawerCoverView, logoView;
    private MenuItem quizzMenuItem;
    private String topAppsPackage = "com.torvovan.quicknote";
    public String menu_link = "com.torvovan.mylove";
    public String drawer_link = "http://lovetest.example/lovetest/drawer_paper.png";
    public int menu_pos = 4;
    public int ads_delay = 3500;
    /**
     * Set once an ad load has been requested; onBackPressed shows an interstitial only while this
     * is true.
     */
    private boolean adsReady = false;
    private boolean simpleLoveTestEnabled = true;
    private boolean loveQuizzEnabled = true;
    /**
     * Cleared by checkPlayServices and never set back here; the invite drawer item does nothing
     * while it is false.
     */
    private boolean playServicesAvailable = true;
    private FirebaseRemoteConfig remoteConfig;
    private Handler adsHandler = new Handler();
    private Handler configHandler = new Handler();
    private Handler secondAdsHandler = new Handler();
    /**
     * Each runnable sets its own field to null as its first step, so a non-null field means
     * "posted but not yet run", which is what onResume tests.
     */
    private Runnable adsTask, configTask, secondAdsTask;

    @Override
    protected void onStop() {
        // Pending ad and config runnables are dropped so none runs after the activity stops. Any
        // that have not run yet are posted again from onResume.
        adsHandler.removeCallbacksAndMessages(null);
        configHandler.removeCallbacksAndMessages(null);
        secondAdsHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Same clearing as onStop. Runnables that have not run yet are posted again on resume.
        adsHandler.removeCallbacksAndMessages(null);
        configHandler.removeCallbacksAndMessages(null);
        secondAdsHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // removeCallbacks before posting keeps a task from being queued twice if onResume runs
        // without a pause in between; the delay restarts from the full value on every resume.
        if (adsTask != null) {
            adsHandler.removeCallbacks(adsTask);
            adsHandler.postDelayed(adsTask, 2000);
        }
        if (configTask != null) {
            configHandler.removeCallbacks(configTask);
            configHandler.postDelayed(configTask, 500);
        }
        if (secondAdsTask != null) {
            secondAdsHandler.removeCallbacks(secondAdsTask);
            secondAdsHandler.postDelayed(secondAdsTask, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the default handler for every thread; uncaught exceptions are logged and then
        // passed on to the previous handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            Log.e("Error"+Thread.currentThread().getStackTrace(), String.valueOf(ex.getLocalizedMessage()), ex);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
        });

        prefs = getSharedPreferences("com.torvovan.lovetest", MODE_PRIVATE);

        try {
            // On the first launch the key is missing, so today's key is stored; this keeps the
            // rate dialog from appearing on the day the app was first opened.
            rateStatus = prefs.getString("com.torvovan.lovetest.rate", "non");
            Calendar cal = Calendar.getInstance();
            todayKey = String.valueOf(cal.get(Calendar.DATE)) + String.valueOf(cal.get(Calendar.MONTH))
                    + String.valueOf(cal.get(Calendar.YEAR));
            if (rateStatus.equals("non")) {
                rateStatus = todayKey;
                prefs.edit().putString("com.torvovan.lovetest.rate", todayKey).commit();
            }

        } catch (Exception e) {
        }

        setContentView(R.layout.index_dr);

        try {

            LoveTestApp.setupAdsInstance(MainActivity.this);

            // The lambda is assigned to adsTask before postDelayed runs, so the field is set by
            // the time onPause or onResume can read it. Exceptions from ad setup are swallowed so
            // the views below are still built.
            adsHandler.postDelayed(adsTask = () -> {
                adsTask = null;
                LoveTestApp.getAdsInstance(MainActivity.this).loadAds(MainActivity.this, 1);
                adsReady = true;
            }, 2000);

        } catch (Exception e) {
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" ");

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        drawerCoverView = navigationView.getHeaderView(0).findViewById(R.id.drawer_cover);

        logoView = navigationView.getHeaderView(0).findViewById(R.id.logo);

        quizzMenuItem = navigationView.getMenu().findItem(R.id.item_quizz);

        // Example: first launch stored "522024"; later that day rateStatus equals todayKey and no
        // dialog shows, on any other day the dialog opens 500 ms after creation. A rating of 0 or
        // 1 leaves the stored key unchanged, so the prompt comes back on later days.
        if (!rateStatus.equals(todayKey) && !rateStatus.equals("ok")) {
            new Handler().postDelayed(() -> { buildRateDialog(); }, 500);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();

        // Only the playServicesAvailable flag is used from this call; the boolean result is
        // ignored.
        checkPlayServices(this);

        // Runs 500 ms after creation: starts MobileAds only when LoveTestApp.digitalAds is null,
        // sets up Remote Config, requests ads with argument 10, then queues secondAdsTask to
        // request ads with argument 1 two seconds later.
        configHandler.postDelayed(configTask = () -> {
            configTask = null;

            if (LoveTestApp.digitalAds == null) {
                MobileAds.initialize(MainActivity.this, "ca-app-pub-0000000000000000~0000000000");
            }


            initialiseFirebaseConfig();

            try {

                LoveTestApp.setupAdsInstance(MainActivity.this);

                LoveTestApp.getAdsInstance(MainActivity.this).loadAds(MainActivity.this, 10);

                secondAdsHandler.postDelayed(secondAdsTask = () -> {
                    secondAdsTask = null;
                    try {
                        LoveTestApp.getAdsInstance(MainActivity.this).loadAds(MainActivity.this, 1);
                        adsReady = true;
                    } catch (IllegalStateException e) {
                    }
                }, 2000);

            } catch (Exception e) {
            }

            if (LoveTestApp.digitalAds == null) {
                // AppLovinSdk.initializeSdk is run off the main thread through an AsyncTask, and
                // only under the same digitalAds == null condition as MobileAds.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {

                        // Perform long-running task here
                        AppLovinSdk.initializeSdk(MainActivity.this);

                        return null;
                    }
                }.execute();

            }

        }, 500);

    }

    /**
     * Remote Config is set up only if Firebase reports at least one initialised app; otherwise
     * remoteConfig stays null and the getters below cannot be used.
     */
    public void initialiseFirebaseConfig() {
        FirebaseApp.initializeApp(this);
        if (!FirebaseApp.getApps(this).isEmpty()) {

            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();

            // Set default values
            Map<String, Object> defaultConfig = new HashMap();
            // Defaults are taken from the current field values, so until a fetch succeeds the
            // config returns the same values the fields already hold.
            defaultConfig.put("top_apps", topAppsPackage);
            defaultConfig.put("menu_pos", menu_pos);
            defaultConfig.put("menu_link", menu_link);
            defaultConfig.put("drawer_link", drawer_link);
            defaultConfig.put("simple_lovetest", simpleLoveTestEnabled);
            defaultConfig.put("love_quizz", loveQuizzEnabled);
            defaultConfig.put("ads_config", InitConfig.defaultJson);
            defaultConfig.put("ads_delay", 3500);


            remoteConfig.setConfigSettings(configSettings);
            remoteConfig.setDefaults(defaultConfig);

            fetchConfig();

        }

        try {
            // Loads the image at drawer_link as it is at call time; a drawer_link fetched later
            // only updates the field and does not reload the cover. On success the logo is hidden;
            // both callbacks return false so Glide still sets the result on the view itself.
            Glide.with(this).load(drawer_link).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    return handleException(e, (String) model, target, isFirstResource);
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return handleResourceReady((Drawable) resource, (String) model, target, dataSource == DataSource.MEMORY_CACHE, isFirstResource);
                }



                public boolean handleException(Exception e, String model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                public boolean handleResourceReady(Drawable resource, String model, Target<Drawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    logoView.setVisibility(View.GONE);
                    return false;
                }
            }).into(drawerCoverView);
        } catch (IllegalArgumentException e) {
        }

    }

    public boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any result code other than SUCCESS counts as unavailable, including states the user
        // could resolve by updating Play services.
        if (resultCode != ConnectionResult.SUCCESS) {
            playServicesAvailable = false;
            return false;
        }
        return true;
    }

    public void fetchConfig() {
        // A cache expiration of 0 makes each call ask the server instead of using a cached result.
        // Only success is handled: activateFetched makes the new values readable, then
        // applyRemoteConfig copies them; on failure the defaults stay in force.
        remoteConfig.fetch(0)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        remoteConfig.activateFetched();
                        applyRemoteConfig();
                    }
                });
    }

    /**
     * Copies fetched values into the fields used by the drawer handlers and parses the ads_config
     * JSON twice, once into LoveTestApp.ads and once into LoveTestApp.adsConfig.
     */
    private void applyRemoteConfig() {

        topAppsPackage = remoteConfig.getString("top_apps");
        menu_pos = (int) (remoteConfig.getLong("menu_pos"));
        menu_link = remoteConfig.getString("menu_link");
        drawer_link = remoteConfig.getString("drawer_link");
        simpleLoveTestEnabled = remoteConfig.getBoolean("simple_lovetest");
        loveQuizzEnabled = remoteConfig.getBoolean("love_quizz");
        ads_delay =  (int) (remoteConfig.getLong("ads_delay"));

        LoveTestApp.ads = InitConfig.parseAds(remoteConfig.getString("ads_config"));

        LoveTestApp.adsConfig = InitConfig.parseAdsConfig(remoteConfig.getString("ads_config"));

        // The quiz item is only hidden here; a later config with love_quizz true does not show it
        // again.
        if (!loveQuizzEnabled && (quizzMenuItem != null))
            quizzMenuItem.setVisible(false);

        Log.d("REMOTECONFIG", "Config loaded ");

    }

    /**
     * These getters read remoteConfig directly instead of the cached fields, so callers must run
     * only after initialiseFirebaseConfig has set remoteConfig inside the 500 ms config task.
     */
    public boolean getSimpleLoveTest(){
        return remoteConfig.getBoolean("simple_lovetest");
    }

    public boolean getLoveQuizz(){
        return remoteConfig.getBoolean("love_quizz");
    }

    public String getMenu_link() {
        return remoteConfig.getString("menu_link");
    }

    public int getMenu_pos() {
        return (int) (remoteConfig.getLong("menu_pos"));
    }

    public int getAdsDelay(){return  (int) (remoteConfig.getLong("ads_delay"));}

    @Override
    public void onBackPressed() {

        // The interstitial request comes before super.onBackPressed, and any exception is ignored
        // so back navigation still proceeds.
        if (adsReady) {
            try {
                LoveTestApp.getAdsInstance(MainActivity.this).showIntertitial(MainActivity.this, 1);
            } catch (Exception e) {
            }
        }

        super.onBackPressed();
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {

            case R.id.item_lovetest:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new MainFragment()).commit();
                break;

            case R.id.item_quizz:
                // The quiz opens LoveTestActivitySlider with simpleTest false.
                Intent gameIntent = new Intent(MainActivity.this, LoveTestActivitySlider.class);
                gameIntent.putExtra("simpleTest", false);
                startActivity(gameIntent);
                break;

            case R.id.item_history:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new HistoryFragment()).commit();
                break;

            case R.id.item_feedback:
                // A mailto URI with ACTION_SENDTO limits the chooser to email apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@lovetest.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback < Love test >");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_feedback) + " ..."));
                break;

            case R.id.item_about:
                startActivity(new Intent(MainActivity.this, SettingActivityV2.class));
                break;

            case R.id.item_top_apps:
                try {
                    // The market: scheme needs a store app; without one ActivityNotFoundException
                    // is thrown and the same package is opened through the Utils.APP_LINK web
                    // prefix.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + topAppsPackage)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Utils.APP_LINK + topAppsPackage)));
                }
                break;

            case R.id.item_invite:

                if (playServicesAvailable) {

                    String msg = getString(R.string.invitation_message);

                    // A message longer than 100 characters is cut to its first 94 plus " ...",
                    // e.g. a 120-character message becomes 98 characters.
                    if (msg.length() > 100)
                        msg = msg.substring(0, 94) + " ...";

                    Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.app_name))
                            .setMessage(msg)
                            .build();

                    startActivityForResult(intent, REQUEST_INVITE);
                }
                break;

        }
        // Returning true marks the item as selected for every id, including ids not listed in the
        // switch.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Exceptions thrown while restoring saved state are caught and ignored, so creation
            // continues.
            super.onRestoreInstanceState(savedInstanceState);
        }catch (Exception e){

        }
    }

    /**
     * Request code passed to startActivityForResult for the invite intent.
     */
    public static int REQUEST_INVITE = 903;

    public void buildRateDialog() {

        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.rate_dialog);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button rateButton = rateDialog.findViewById(R.id.rate);
        TextView appreciationText = rateDialog.findViewById(R.id.ed_appreciation);
        SmileRating ratingView = (SmileRating) rateDialog.findViewById(R.id.ratingView);

        // The array must hold at least five labels, one for each smile index 0 to 4.
        String[] labels = getResources().getStringArray(R.array.rates_label);

        ratingView.setNameForSmile(0, labels[0]);
        ratingView.setNameForSmile(1, labels[1]);
        ratingView.setNameForSmile(2, labels[2]);
        ratingView.setNameForSmile(3, labels[3]);
        ratingView.setNameForSmile(4, labels[4]);

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int level = ratingView.getSelectedSmile();

                // -1 is treated as no smile chosen: the hint text is shown and the dialog stays
                // open for another try.
                if (level == -1) {
                    appreciationText.setVisibility(View.VISIBLE);
                } else {
                    // For levels 2 to 4, "ok" is stored before the store page is opened, so the
                    // prompt never returns even if the store cannot be opened.
                    rateDialog.dismiss();
                    // Only the higher ratings lead to the store page
                    if (level != 1 && level != 0) {
                        try {
                            prefs.edit().putString("com.torvovan.lovetest.rate", "ok").commit();
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torvovan.lovetest")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Utils.APP_LINK + "com.torvovan.lovetest")));
                        }
                    }
                }
            }
        });

        rateDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 100 is matched; other codes fall through with no action.
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }

        }
    }

}
