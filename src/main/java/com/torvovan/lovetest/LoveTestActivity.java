/*
 * Shows the result screen of a name compatibility test. The two names and a percentage arrive as
 * intent extras, a history row is inserted through a content provider, and the percentage is
 * counted up from zero on a text view and a spinning progress wheel. When the count ends, a quote
 * and a continue button appear, and if the network is up a wait dialog is followed by an
 * interstitial ad. Three main-thread handlers carry these delayed steps, and pause and stop clear
 * them so nothing runs off screen.
 */
package com.torvovan.lovetest;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.lovetest.brain.Brain;
import com.torvovan.lovetest.data.LoveContract;
import com.torvovan.lovetest.digitalads.sdk.DigitalAds;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;

public class LoveTestActivity extends AppCompatActivity {

    private TextView name1View;
    private TextView name2View;
    private TextView resultView;
    private AppCompatButton loveButton;
    private TextView textloveView;
    private Brain brain;
    /**
     * Percentage read from the "result" extra and capped at 100 in onCreate; it drives the
     * animation, the history row and the shared image.
     */
    private Integer number;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    ContextWrapper contextWrapper;
    int counter = 0;
    ProgressWheel progw;
    /**
     * Replaced by the path that Brain.share returns each time the share view is tapped.
     */
    private String shareImagePath = "share.jpg";
    /**
     * Set once the final count step starts the ad wait; while set, the continue button and back
     * both show the interstitial with 22 at once, and the delayed dialog clears it when it shows
     * the ad itself.
     */
    private boolean adPending = false;
    /**
     * Decides whether onCreate inserts a history row; only a "simpleTest" extra can change it.
     */
    private boolean saveHistory = true;

    // Handler for the main thread during animations
    private Handler mainHandler = new Handler();
    private Runnable startTask;
    //Handler for ad progess dialog
    private Handler dialogHandler = new Handler();
    //Handler for ad progess dialog
    private Handler adHandler = new Handler();


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so it gets the same ad handling as the back
        // key; every other item is reported as handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        shareItem.setActionView(R.layout.no_toast_share);
        shareItem.getActionView().setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                // Returning false leaves the long press unconsumed.
                return false;
            }

        });
        // set on click listener for ActionView
        shareItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (number != null) {
                    // Brain.share renders the names and percentage to an image file, and its path
                    // is exposed through the package's ".provider" FileProvider authority; the
                    // read grant lets the chosen app open that URI.
                    shareImagePath = Brain.share(LoveTestActivity.this, name1View.getText().toString(), name2View.getText().toString(), number, Brain.MODE.NAME);
                    Uri imageUri = FileProvider.getUriForFile(
                            LoveTestActivity.this,
                            getApplicationContext().getPackageName() + ".provider",
                            new File(shareImagePath));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.torvovan.lovetest");
                    share.setType("image/jpeg");
                    startActivity(Intent.createChooser(share, getString(R.string.app_name)));
                } else {
                    Toast.makeText(LoveTestActivity.this, getString(R.string.text_valid), Toast.LENGTH_SHORT).show();
                }


            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onStop() {

        // Removing every pending callback stops a count that has not started yet and the
        // dialog-then-ad chain, so neither fires after the screen is gone.
        mainHandler.removeCallbacksAndMessages(null);
        dialogHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);

        // The field is nulled as well, so a runnable that still runs finds null and neither shows
        // nor dismisses a dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }

        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when the extra is absent, so the count then stops at 0%.
        number = bundle.getInt("result");

        // Replaces the default handler for every thread in the process; exceptions are logged
        // and then passed on to the previous default handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                try {
                    Log.e("Error" + Thread.currentThread().getStackTrace(), e.getLocalizedMessage());
                } finally {
                    if (previousHandler != null) previousHandler.uncaughtException(thread, e);
                }
            }
        });


        // With the extra present, its value decides whether a history row is written; without it
        // saveHistory keeps its default of true.
        if (getIntent().hasExtra("simpleTest")) saveHistory = getIntent().getBooleanExtra("simpleTest", true);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contextWrapper = new ContextWrapper(getApplicationContext());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progw = (ProgressWheel) findViewById(R.id.progressw);
        name1View = (TextView) findViewById(R.id.nom_1);
        name2View = (TextView) findViewById(R.id.nom_2);
        name1View.setText(bundle.getString("yourname"));
        name2View.setText(bundle.getString("hisname"));
        resultView = (TextView) findViewById(R.id.textViewResult);
        textloveView = (TextView) findViewById(R.id.love_text);
        textloveView.setVisibility(View.GONE);
        Typeface myfontDigit = Typeface.createFromAsset(getAssets(), "fonts/dsdigib.ttf");
        resultView.setTypeface(myfontDigit);
        Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/mistral.ttf");
        textloveView.setTypeface(myfont);
        loveButton = (AppCompatButton) findViewById(R.id.buttonLove);
        loveButton.setVisibility(View.GONE);
        textloveView.setVisibility(View.GONE);
        brain = new Brain((name1View.getText().toString()), (name2View.getText().toString()));

        // Only the upper bound is clamped: a result of 130 is shown and stored as 100.
        if (number > 100) {
            number = 100;
        }

        // Start animation for test page when page loaded
        mainHandler.postDelayed(startTask = new Runnable() {
            @Override
            public void run() {
                startTask = null;
                progw.spin();
                animateResult(0, number);
            }
        }, 300);

        loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the wait dialog: an ad that is still pending is shown before leaving, and
                // the finish removes this screen from the back stack.
                if (adPending) LoveTestApp.getAdsInstance(LoveTestActivity.this).showIntertitial(LoveTestActivity.this, 22);
                Intent _intent = new Intent(LoveTestActivity.this, LoveTestActivitySlider.class);
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(_intent);
                finish();
            }
        });
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(LoveContract.HistoryEntry.COLUMN_HISTORY_INPUT_1, name1View.getText().toString());
        values.put(LoveContract.HistoryEntry.COLUMN_HISTORY_INPUT_2, name2View.getText().toString());
        values.put(LoveContract.HistoryEntry.COLUMN_HISTORY_POURCENTAGE, number);

        // A SQLiteException from the insert is swallowed, so a failed history write does not stop
        // the result from showing.
        if (saveHistory) {
            try {
                Uri newUri = getContentResolver().insert(LoveContract.HistoryEntry.CONTENT_URI, values);
            } catch (SQLiteException ignored) {
            }
        }

        // Ads for slot 22 are loaded up front so the interstitial shown after the count can use
        // them.
        LoveTestApp.getAdsInstance(this).loadAds(LoveTestActivity.this, 22);

    }

    /**
     * Each call shows one value, fades the text out, and on the fade's end calls itself with value
     * + 1; the chain stops when the value passes mNumber.
     */
    private void animateResult(final Integer number, final Integer mNumber) {

        // Counts up one percent per animation step, slowing down near the target
        int lBar = (number * 360) / 100;
        progw.setBarLength(lBar);
        if (number <= mNumber) {
            resultView.setText(number.toString() + "%");
        } else {

            return;
        }

        final AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0f);
        progw.setBarLength((number * 360) / 100);

        // For a target of 80, steps 71 to 80 take 200 ms each and steps 0 to 70 take 50 ms each.
        if (number > mNumber - 10) {
            alphaAnim.setDuration(200L);
        } else if (number > mNumber - 5) {
            alphaAnim.setDuration(400L);
        } else if (number > mNumber - 2) {
            alphaAnim.setDuration(1100L);
        } else {
            alphaAnim.setDuration(50L);
        }

        alphaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Runs only on the final step: it shows the quote for the reached percentage,
                // reveals the continue button and stops the wheel spinning.
                if (number == mNumber) {
                    textloveView.setText(Brain.getCitationRessource(LoveTestActivity.this, mNumber).toUpperCase());
                    AlphaAnimation alphaAnimtext = new AlphaAnimation(1.0F, 0.0f);
                    alphaAnimtext.setDuration(2000L);
                    loveButton.setVisibility(View.VISIBLE);
                    textloveView.setVisibility(View.VISIBLE);
                    textloveView.startAnimation(alphaAnimtext);
                    progw.stopSpinning();

                    // Without a network no dialog or delayed ad is scheduled, and adPending stays
                    // false.
                    if (DigitalAds.checkNetworkState(LoveTestActivity.this)) {


                        adPending = true;
                        progressDialog = new ProgressDialog(LoveTestActivity.this);
                        progressDialog.setMessage(getString(R.string.wait));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        // After 2500 ms the blocking dialog shows; 2000 ms later, if it is still
                        // showing, it is dismissed and the interstitial for slot 22 is shown.
                        dialogHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && !progressDialog.isShowing()) {
                                    progressDialog.show();
                                }
                                adHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            adPending = false;
                                            LoveTestApp.getAdsInstance(LoveTestActivity.this).showIntertitial(LoveTestActivity.this, 22);
                                        }
                                    }
                                }, 2000);

                            }
                        }, 2500);

                    }

                }
                // After the final step this call gets mNumber + 1, sets the bar length and returns
                // without animating.
                animateResult(number + 1, mNumber);


            }
        });
        resultView.startAnimation(alphaAnim);


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:

            {

                if (grantResults.length > 0) {
                    int writeAccepted = grantResults[0];

                }
            }
            break;

        }
    }


    @Override
    protected void onPause() {
        // Clears the start task, the count is not resumed, and the dialog and ad steps are
        // dropped; onResume posts only the start task again.
        mainHandler.removeCallbacksAndMessages(null);
        dialogHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A count start that a pause removed before it ran is posted again.
        if (startTask != null) {
            // Removing first keeps the start task from being queued twice when onResume runs right
            // after onCreate.
            mainHandler.removeCallbacks(startTask);
            mainHandler.postDelayed(startTask, 300);
        }
    }

    @Override
    public void onBackPressed() {
        // Slot 22 while the ad after the count is still pending, slot 21 otherwise.
        if (adPending) LoveTestApp.getAdsInstance(this).showIntertitial(this, 22);
        else LoveTestApp.getAdsInstance(this).showIntertitial(this, 21);
        super.onBackPressed();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Exceptions thrown while restoring view state are swallowed, so the screen continues with
        // the views onCreate set up.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ignored) {
        }
    }
}
