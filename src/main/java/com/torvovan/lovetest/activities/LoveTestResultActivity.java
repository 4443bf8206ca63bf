/*
 * Shows the result of a love test. onCreate reads the names, the test type and any quiz result or
 * zodiac indices from the launching intent, then shows a loading dialog that cannot be cancelled.
 * Five seconds later it starts a LoveTestTask, whose answer comes back as an EventBus event.
 * onLoveTestEvent passes a successful answer to parseLoveTest, which stores the message and score
 * and schedules a count-up. animatePercent then advances the count one percent per fade, through
 * animation callbacks, until the result card appears. Pending posts are cleared on pause and stop,
 * a count-up that has not started is reposted on resume, and share and newTest rely on the stored
 * score and test type.
 */
package com.torvovan.lovetest.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.LoveTestTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.LoveTestEvent;
import com.torvovan.lovetest.brain.Brain;
import com.torvovan.lovetest.utils.EventTracker;
import com.torvovan.lovetest.utils.ViewAnimation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoveTestResultActivity extends AppCompatActivity {

    // Static
    public static final int LOVETEST_SIMPLE = 1;
    public static final int LOVETEST_ZODIAC = 2;
    public static final int LOVETEST_QUIZZ = 3;
    /**
     * Intent extra keys. LOVETEST carries one of the type codes above, while YOURNAME and HISNAME
     * must both be present or the screen closes at once.
     */
    public static final String LOVETEST = "lovetest";
    public static final String YOURNAME = "yourname";
    public static final String HISNAME = "hisname";
    public static final String ZODIAC1 = "zodiac1";
    public static final String ZODIAC2 = "zodiac2";


    public ViewGroup namesLayout;
    public ViewGroup zodiacLayout;
    public ImageView zodiacSign1Image, zodiacSign2Image;
    public CardView resultCard;
    public TextView resultPercent, resultDesc, yourNameView, hisNameView;
    public Toolbar toolbar;

    public String loveMessage = "";
    /**
     * Read only for quiz tests; a value of 0 or below leaves the API score unchanged in
     * parseLoveTest.
     */
    public Double quizResult = 0d;
    /**
     * -1 means no zodiac; the zodiac layout replaces the names layout only when both values are at
     * least 0.
     */
    public Integer zodiac1 = -1, zodiac2 = -1;
    /**
     * Null until parseLoveTest succeeds, and share refuses to run while it is null. For quiz tests
     * it holds the adjusted value rather than the API score.
     */
    public Integer score;
    public AppCompatButton newTestButton;
    public ProgressDialog progressDialog;
    /**
     * Replaced by the path that Brain.share returns each time the result is shared.
     */
    public String shareFileName = "share.jpg";
    /**
     * Set from the intent in onCreate; the 0 here only holds until then.
     */
    public int testType = 0;

    public Dialog loadingDialog;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The ads helper keeps its state in the activity's own bundle, so it is saved and restored
        // along with the activity.
        LoveTestApp.getAdsInstance(this).onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        LoveTestApp.getAdsInstance(this).onSaveInstanceState(outState);
    }

    /**
     * Collects the locale, the test type and, once known, the API percent; parseLoveTest sends
     * them with the LOVETEST tracking event.
     */
    public Map<String, String> mTrackingParams = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Both names are needed for the request, so the screen closes before any layout is set if
        // the extras or either name is missing.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        else {
            if (!getIntent().hasExtra(YOURNAME) || !getIntent().hasExtra(HISNAME)) {
                finish();
                return;
            }
        }


        Bundle bundle = getIntent().getExtras();
        // A missing type falls back to the simple test.
        testType = getIntent().getIntExtra(LOVETEST, LOVETEST_SIMPLE);

        mTrackingParams.put(EventTracker.LOCALE,getString(R.string.language_code));
        if(testType == LOVETEST_SIMPLE){
            mTrackingParams.put(EventTracker.TEST_TYPE,EventTracker.LOVETEST);

        }else if(testType == LOVETEST_QUIZZ ){
            quizResult = bundle.getDouble("quiz_result");
            mTrackingParams.put(EventTracker.TEST_TYPE,EventTracker.LOVETEST);
            // Both puts use the same key, so the map ends up holding QUIZ; the zodiac branch below
            // does the same with ZODIAC.
            mTrackingParams.put(EventTracker.TEST_TYPE,EventTracker.QUIZ);

        }else if(testType == LOVETEST_ZODIAC){
            // Missing zodiac extras default to 0, not -1, so any zodiac test shows the zodiac
            // layout below.
            zodiac1 = getIntent().getIntExtra("zodiac1",0);
            zodiac2 = getIntent().getIntExtra("zodiac2",0);
            mTrackingParams.put(EventTracker.TEST_TYPE,EventTracker.LOVETEST);
            mTrackingParams.put(EventTracker.TEST_TYPE,EventTracker.ZODIAC);

        }

        setContentView(R.layout.lovetest_result_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        resultCard = (CardView) findViewById(R.id.result_card);
        newTestButton = (AppCompatButton) findViewById(R.id.new_test);
        ImageView iconView = (ImageView) findViewById(R.id.love_icon);
        namesLayout = (ViewGroup) findViewById(R.id.names_lyt);
        zodiacLayout = (ViewGroup) findViewById(R.id.zodiac_lyt);
        zodiacSign1Image = (ImageView) findViewById(R.id.iv_zodiac_sign1);
        zodiacSign2Image = (ImageView) findViewById(R.id.iv_zodiac_sign2);

        resultPercent = (TextView) findViewById(R.id.result_perc);
        resultDesc = (TextView) findViewById(R.id.result_desc);

        yourNameView = (TextView) findViewById(R.id.nom_1);
        hisNameView = (TextView) findViewById(R.id.nom_2);

        newTestButton.setOnClickListener(this::onNewTestClicked);

        // Example: a zodiac test with indices 3 and 7 shows two sign images and hides the names,
        // while a simple test keeps both at -1 and shows the names.
        if (zodiac1 > -1 && zodiac2 > -1) {

            zodiacLayout.setVisibility(View.VISIBLE);
            namesLayout.setVisibility(View.GONE);

            zodiacSign1Image.setImageResource(Brain.getZodiacImage(zodiac1));
            zodiacSign2Image.setImageResource(Brain.getZodiacImage(zodiac2));

        } else {

            zodiacLayout.setVisibility(View.GONE);
            namesLayout.setVisibility(View.VISIBLE);

        }

        // The names are set even when their layout is hidden, because the delayed task reads them
        // back from these views.
        yourNameView.setText(bundle.getString(YOURNAME));
        hisNameView.setText(bundle.getString(HISNAME));

        final Typeface typeFont = Typeface.createFromAsset(this.getAssets(), "fonts/dsdigib.ttf");
        resultPercent.setTypeface(typeFont);

        // The dialog stays up until onLoveTestEvent or onStop dismisses it.
        showLoadingDialog();

        // For zodiac tests the zodiac indices are sent; for other tests the last two arguments are
        // empty strings.
        final String nameType = testType == LOVETEST_ZODIAC ? "NAMES_ZODIAC" : "NAMES";
        Handler handler2 = new Handler();
        // The task runs on the thread pool five seconds after creation, and its result comes back
        // only through onLoveTestEvent. This post sits on a local handler that the lifecycle
        // methods do not clear.
        handler2.postDelayed(new Runnable() {
            public void run() {
                LoveTestTask loveTestTask = new LoveTestTask(EventBus.getDefault(), new APIWrapper());
                loveTestTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        nameType,
                        getString(R.string.language_code).toUpperCase(),
                        getYourNameView(LoveTestResultActivity.this).getText().toString(),
                        getHisNameView(LoveTestResultActivity.this).getText().toString(),
                        nameType == "NAMES_ZODIAC" ? String.valueOf(getZodiac1(LoveTestResultActivity.this)) : "",
                        nameType == "NAMES_ZODIAC" ? String.valueOf(getZodiac2(LoveTestResultActivity.this)) : ""
                );
            }
        }, 5000);


        // Ads load only when the premium flag is -1; every ad call in this class is guarded by the
        // same check.
        if (LoveTestApp.premiumUser == -1) {
            LoveTestApp.getAdsInstance(this).loadAds(this, 22);
        }


    }


    /**
     * mainHandler carries the delayed start of the count-up, and all three handlers are emptied in
     * onPause and onStop.
     */
    public Handler mainHandler = new Handler();
    public Handler shareHandler = new Handler();
    public Handler animationHandler = new Handler();
    /**
     * The pending start of the count-up. It is non-null only from the moment parseLoveTest posts
     * it until it runs, which lets onResume repost it if a pause removed it first.
     */
    private Runnable animationStart;

    @Override
    public void onPause() {
        // Pending animation and result posts are removed here. A pending animation start is posted
        // again on resume.
        mainHandler.removeCallbacksAndMessages(null);
        shareHandler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only when not yet registered keeps the subscriber from being added twice to
        // that bus.
        if(!LoveTestApp.getEventBus().isRegistered(this))
            LoveTestApp.getEventBus().register(this);
        // A start that onPause removed is posted again with the same 300 ms delay.
        if (animationStart != null)
            mainHandler.postDelayed(animationStart, 300);
    }


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // The dialogs are dismissed and dropped so none outlives the visible screen; a later
        // onLoveTestEvent then finds loadingDialog null and skips the dismiss.
        mainHandler.removeCallbacksAndMessages(null);
        shareHandler.removeCallbacksAndMessages(null);
        animationHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.cancel();
            loadingDialog = null;
        }
        // Matches the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lovetest_result, menu);
        MenuItem item = menu.findItem(R.id.action_share);
        // The share item uses a custom action view, so its clicks go to the listener set here
        // instead of to onOptionsItemSelected. The long-click listener returns false, leaving a
        // long press unhandled.
        item.setActionView(R.layout.no_toast_share);
        item.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home button does anything here, yet every item is still reported as handled.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    private void onNewTestClicked(View view) {
        newTest();
    }

    @Override
    public void onBackPressed() {
        // We handle ads show here
        if (LoveTestApp.premiumUser == -1) {
            // The interstitial call's return value decides whether the screen closes: only 1 lets
            // super close it, and any other value keeps the activity open.
            if (LoveTestApp.getAdsInstance(this)
                    .showIntertitial(this, 21, true) == 1) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Shows percent, then fades it out; when the fade ends, it calls itself through
     * continueAnimation with percent + 1. The count therefore advances one step per animation, and
     * a call with percent above max ends the chain.
     */
    public final void animatePercent(final Integer percent, final Integer max) {
        if (percent <= max) {

            resultPercent.setText(percent.toString() + "%");
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            // The first true test wins. With max 72, any percent from 63 up fades in 200 ms, and
            // values at or below 62 take 50 ms.
            if (percent > max - 10)
                animation.setDuration(200);
            else if (percent > max - 5)
                animation.setDuration(400);
            else if (percent > max - 2)
                animation.setDuration(1100);
            else
                animation.setDuration(50);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // On the last step the message and card appear and the next ad is loaded; the
                    // following call with max + 1 returns without doing anything.
                    if (percent == max) {
                        resultDesc.setText(loveMessage);
                        resultCard.setVisibility(View.VISIBLE);
                        ViewAnimation.fadeIn(resultDesc);
                        if (LoveTestApp.premiumUser == -1) {
                            LoveTestApp.getAdsInstance(LoveTestResultActivity.this).loadAds(LoveTestResultActivity.this, 21);
                        }
                    }
                    continueAnimation(LoveTestResultActivity.this, percent + 1, max);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            resultPercent.startAnimation(animation);
        }
    }

    public void newTest() {
        // Check which type we should come back
        Class<?> activityClass;
        switch (testType) {
            case LOVETEST_SIMPLE:
            case LOVETEST_ZODIAC:
                activityClass = LoveTestActivity.class;
                break;
            // Quiz tests, and any other code, go back to the quiz screen.
            default:
                activityClass = QuizzLoveTestActivity.class;
        }
        // The interstitial's return value is ignored here, so the new screen starts and this one
        // finishes either way.
        if (LoveTestApp.premiumUser == -1) {
            LoveTestApp.getAdsInstance(this).showIntertitial(this, 22, false);
        }

        Intent intent = new Intent(LoveTestResultActivity.this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
            }

            break;
        }
    }

    /**
     * Builds a new untitled dialog with a transparent background, sized to its content, and
     * replaces the loadingDialog reference on each call.
     */
    public final void showLoadingDialog() {
        /************* INIT DIALOG BOX *************/
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_network_task);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(loadingDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        loadingDialog.show();
        loadingDialog.getWindow().setAttributes(wmlp);
        /************* INIT DIALOG BOX : END *************/
    }


    /**
     * These static accessors take the activity explicitly; the delayed task and the animation
     * callbacks reach the views, zodiac values and animatePercent through them.
     */
    public static Integer getScore(LoveTestResultActivity activity) {
        return activity.score;
    }


    public static String getLoveMessage(LoveTestResultActivity activity) {
        return activity.loveMessage;
    }

    public static TextView getResultDesc(LoveTestResultActivity activity) {
        return activity.resultDesc;
    }

    public static CardView getResultCard(LoveTestResultActivity activity) {
        return activity.resultCard;
    }

    public static void continueAnimation(LoveTestResultActivity activity, Integer percent, Integer max) {
        activity.animatePercent(percent, max);
    }

    public static TextView getYourNameView(LoveTestResultActivity activity) {
        return activity.yourNameView;
    }

    public static TextView getHisNameView(LoveTestResultActivity activity) {
        return activity.hisNameView;
    }

    public static Integer getZodiac1(LoveTestResultActivity activity) {
        return activity.zodiac1;
    }

    public static Integer getZodiac2(LoveTestResultActivity activity) {
        return activity.zodiac2;
    }




    /**
     * Runs on the main thread whatever thread the task posts from. A failed request leaves through
     * onBackPressed, which may show an interstitial first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoveTestEvent(LoveTestEvent aEvent) {
        // The dialog is null after onStop, so this check skips dismissing a dialog that was
        // already dropped.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (aEvent.isSuccess()) {
            parseLoveTest(aEvent.getData());
        } else {
            onBackPressed();
        }
    }


    /**
     * Expects "love_message" as a string and "score" as an int. On a JSON error the exception is
     * printed, score keeps its previous value, no animation starts and the screen is left through
     * onBackPressed as for a failed request.
     */
    public void parseLoveTest(JSONObject data) {
        try {
            loveMessage = data.getString("love_message");
            // The API score is what gets tracked; the quiz adjustment below changes only what is
            // shown and shared.
            score = data.getInt("score");
            mTrackingParams.put(EventTracker.PERCENT,String.valueOf(score));
            EventTracker.track(this,EventTracker.LOVETEST,mTrackingParams);
            if (testType == LOVETEST_QUIZZ && quizResult > 0) {
                // Example: an API score of 73 with a quiz result of 65.4 gives 73 / 10 + 65 = 7 +
                // 65 = 72, since integer division drops the remainder.
                score = score / 10 + quizResult.intValue();
            }

            animationStart = new Runnable() {
                @Override
                public void run() {
                    // Clearing the field first stops onResume from starting the count-up a second
                    // time after it has run.
                    animationStart = null;
                    // The count-up covers the last five points, for example 67 up to 72.
                    continueAnimation(LoveTestResultActivity.this, score - 5, score);
                }
            };
            mainHandler.postDelayed(animationStart, 300);
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }
    }


    public void share() {
        // score stays null until a result has been parsed, so sharing before then only shows a
        // toast.
        if (score != null) {
            shareFileName = Brain.share(this, yourNameView.getText().toString(), hisNameView.getText().toString(), score, Brain.MODE.NAME);

            // The authority is the package name plus ".provider", and the read-permission flag
            // below lets the receiving app open the file.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(shareFileName));

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, Utils.getAppLink(this));
            intent.setType("image/jpeg");
            startActivity(Intent.createChooser(intent, getString(R.string.app_name_)));
        } else {
            Toast.makeText(this, getString(R.string.text_valid), Toast.LENGTH_SHORT).show();
        }

    }


}
