/*
 * Shows the compatibility score for two zodiac signs passed in the launching intent, counting a
 * percentage up on a spinning wheel one step per fade animation, then revealing the sign pair with
 * a matching citation. onCreate computes the score and schedules two delayed tasks, one loading
 * ads and one starting the count; pause and stop clear every handler, and resume reposts whichever
 * of those two tasks has not run yet. Once the count lands, a wait dialog appears 3.5 s later and
 * is dismissed 3 s after that with an interstitial, and whether the user cancelled that dialog
 * decides which interstitial back and the love button show. The share action renders an image
 * through Brain and sends it through a FileProvider URI.
 */
package com.torvovan.lovetest;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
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
import com.torvovan.lovetest.digitalads.sdk.DigitalAds;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;
import java.text.DateFormat;
import java.util.Locale;

public class ZodiacActivity extends AppCompatActivity {
    private TextView yourNameView, hisNameView;
    private AppCompatImageView yourSignImage, hisSignImage;
    private TextView resultView, loveTextView;
    private AppCompatButton loveButton;
    ProgressWheel progressWheel;
    /**
     * Score from Brain.getPercent, capped at 100 in onCreate; the share action treats null as not
     * ready and shows a toast instead.
     */
    private Integer percent;
    private Toolbar toolbar;
    Bundle extras;
    private DateFormat dateFormat;
    private ProgressDialog progressDialog;
    /**
     * Overwritten with the path Brain.share returns each time the share action runs.
     */
    private String shareFileName = "share.jpg";
    int counter = 0;
    /**
     * Set when the user cancels the wait dialog and cleared when the timed dismiss closes it; it
     * picks the interstitial id shown on back and decides whether the love button shows one.
     */
    private boolean dialogCancelled = false;
    /**
     * One handler per stage so each can be cleared on its own: ads and score start, dialog show,
     * dialog dismiss.
     */
    private Handler handlerDelay = new Handler();
    private Handler handlerProgress = new Handler();
    private Handler handlerShow = new Handler();
    private Handler handlerDismiss = new Handler();
    /**
     * Each task sets its own field to null when it runs, so a non-null field means the task is
     * still pending and onResume must post it again.
     */
    private Runnable adsTask, startTask;

    @Override
    protected void onPause() {
        // Drops every pending callback, including the dialog show and dismiss runnables; those are
        // not kept in fields, so unlike adsTask and startTask they are not posted again on resume.
        handlerDelay.removeCallbacksAndMessages(null);
        handlerProgress.removeCallbacksAndMessages(null);
        handlerShow.removeCallbacksAndMessages(null);
        handlerDismiss.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad load and the score start are posted again if a pause removed them before they ran.
        if (adsTask != null) {
            // onResume also runs right after onCreate, so this removal and repost restarts the
            // delay from resume: the first ad load happens 1000 ms after the activity resumes
            // rather than after creation.
            handlerDelay.removeCallbacks(adsTask);
            handlerDelay.postDelayed(adsTask, 1000);
        }
        if (startTask != null) {
            handlerProgress.removeCallbacks(startTask);
            handlerProgress.postDelayed(startTask, 300);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Items other than home are reported as handled without action, including the share item,
        // whose clicks go through its action view.
        if (id != android.R.id.home) return true;
        onBackPressed();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_share);
        // The custom action view replaces the default item button, so the listeners below take
        // over its clicks; the long-click listener returns false and consumes nothing.
        menuItem.setActionView(R.layout.no_toast_share);
        menuItem.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return false;
            }
        });

        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Brain.share writes the image and returns its path, which must lie under a
                // location the provider with authority package name plus .provider exposes, or
                // getUriForFile throws IllegalArgumentException.
                if (percent != null) {
                    shareFileName = Brain.share(ZodiacActivity.this, yourNameView.getText().toString(), hisNameView.getText().toString(), percent, Brain.MODE.NAME);
                    Uri uri = FileProvider.getUriForFile(ZodiacActivity.this, getApplicationContext().getPackageName() + ".provider", new File(shareFileName));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the content URI without needing
                    // its own storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.torvovan.lovetest");
                    shareIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));


                } else {
                    Toast.makeText(ZodiacActivity.this, getString(R.string.text_valid), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        handlerDelay.removeCallbacksAndMessages(null);
        handlerProgress.removeCallbacksAndMessages(null);
        handlerShow.removeCallbacksAndMessages(null);
        handlerDismiss.removeCallbacksAndMessages(null);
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
        extras = getIntent().getExtras();
        // Both sign ids come from extras put by ZodiacActivitySlider.launchResult; extras must be
        // non-null, or this line throws.
        percent = Brain.getPercent(extras.getInt(ZodiacActivitySlider.YOURSIGNE), extras.getInt(ZodiacActivitySlider.HISSIGNE));
        handlerDelay.postDelayed(adsTask = new Runnable() {
            @Override
            public void run() {
                adsTask = null;
                // Ids 27 and 28 are requested here, before any showIntertitial call with the same
                // ids can run from back, the love button or the timed dismiss.
                LoveTestApp.getAdsInstance(ZodiacActivity.this).loadAds(ZodiacActivity.this, 27);
                LoveTestApp.getAdsInstance(ZodiacActivity.this).loadAds(ZodiacActivity.this, 28);
            }
        }, 1000);

        // Wraps whatever default handler is current: the error is logged, then handed to the
        // previous handler in the finally block so normal crash handling still runs. Each onCreate
        // adds one more wrapper layer.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    Log.e("Error" + Thread.currentThread().getStackTrace(), e.getLocalizedMessage());
                } finally {
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, e);
                    }
                }
            }
        });
        setContentView(R.layout.zodiac);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        progressWheel = (ProgressWheel) findViewById(R.id.progressw);
        yourNameView = (TextView) findViewById(R.id.nom_1);
        hisNameView = (TextView) findViewById(R.id.nom_2);
        // These extras hold the sign texts that launchResult stored under the name keys, not typed
        // names.
        yourNameView.setText(extras.getString("your_name"));
        hisNameView.setText(extras.getString("his_name"));
        yourSignImage = (AppCompatImageView) findViewById(R.id.sign_your);
        hisSignImage = (AppCompatImageView) findViewById(R.id.sign_her);
        yourSignImage.setImageResource(Brain.getZodiacImage(extras.getInt(ZodiacActivitySlider.YOURSIGNE)));
        hisSignImage.setImageResource(Brain.getZodiacImage(extras.getInt(ZodiacActivitySlider.HISSIGNE)));
        resultView = (TextView) findViewById(R.id.textViewResult);
        loveTextView = (TextView) findViewById(R.id.love_text);
        loveTextView.setVisibility(View.INVISIBLE);
        Typeface myFontDigital = Typeface.createFromAsset(getAssets(), "fonts/dsdigib.ttf");
        resultView.setTypeface(myFontDigital);
        Typeface myFontMistralCursif = Typeface.createFromAsset(getAssets(), "fonts/mistral.ttf");
        loveTextView.setTypeface(myFontMistralCursif);
        loveButton = (AppCompatButton) findViewById(R.id.buttonLove);
        loveButton.setVisibility(View.GONE);
        loveTextView.setVisibility(View.INVISIBLE);

        // The cap is applied before startTask fires and reads percent, so the count and the wheel
        // stop at a full circle.
        if (percent > 100)
            percent = 100;
        handlerProgress.postDelayed(startTask = new Runnable() {
            @Override
            public void run() {
                startTask = null;
                // Counting starts at 0 and advances one percent per finished fade.
                progressWheel.spin();
                animateScore(0, percent);
            }
        }, 300);
        loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A true flag means the timed dismiss found the dialog gone and skipped its
                // interstitial, so the button shows id 28 instead.
                if (dialogCancelled) {
                    LoveTestApp.getAdsInstance(ZodiacActivity.this).showIntertitial(ZodiacActivity.this, 28);
                }
                Intent zodiacSimpleIntent = new Intent(ZodiacActivity.this, ZodiacActivitySlider.class);
                // The slider restarts from its first page, and this screen finishes, so back from
                // the slider does not come here.
                zodiacSimpleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(zodiacSimpleIntent);
                ZodiacActivity.this.finish();
            }
        });
    }

    /**
     * Recursive count: each call shows one percent value, fades the number out and, when the fade
     * ends, calls itself with progress plus one; the chain stops once progress exceeds result.
     * Integer maths maps percent to degrees, so 25 gives 90 and 33 gives 118.
     */
    private void animateScore(final Integer progress, final Integer result) {
        final int angle = (progress * 360) / 100;

        // The bar is set even on the final call with result plus one: for a result of 50 that last
        // call sets (51*360)/100 = 183 and then ends.
        progressWheel.setBarLength(angle);
        if (progress <= result) {
            resultView.setText(progress.toString() + "%");

            final AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.0f, 0.0f);

            progressWheel.setBarLength((progress * 360) / 100);

            // In effect, steps within ten of the result fade slower than earlier ones: for a
            // result of 50, values 0 to 40 take 50 ms and 41 to 50 take 200 ms.
            if (progress > result - 10)
                alphaAnimationOut.setDuration(200);
            else if (progress > result - 5)
                alphaAnimationOut.setDuration(400);
            else if (progress > result - 2)
                alphaAnimationOut.setDuration(1100);
            else
                alphaAnimationOut.setDuration(50);
            alphaAnimationOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // True for one step only, the one equal to the result; the text joins both
                    // sign names and the citation Brain picks for this score, all upper-cased.
                    if (progress == result) {
                        String text = Brain.getZodiacText(ZodiacActivity.this, extras.getInt(ZodiacActivitySlider.YOURSIGNE)) + " & " + Brain.getZodiacText(ZodiacActivity.this, extras.getInt(ZodiacActivitySlider.HISSIGNE)) + " : ";
                        loveTextView.setText(text.toUpperCase() + Brain.getCitationRessource(ZodiacActivity.this, result).toUpperCase());
                        AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimationOut.setDuration(2000);
                        // The text is made visible, then faded from opaque to clear over 2 s;
                        // fillAfter is not set, so the view returns to full opacity when the
                        // animation ends.
                        loveButton.setVisibility(View.VISIBLE);
                        loveTextView.setVisibility(View.VISIBLE);
                        loveTextView.startAnimation(alphaAnimationOut);
                        progressWheel.stopSpinning();
                        // The wait dialog and its interstitial are scheduled only when DigitalAds
                        // reports a network.
                        if (DigitalAds.checkNetworkState(ZodiacActivity.this)) {
                            progressDialog = new ProgressDialog(ZodiacActivity.this);
                            progressDialog.setMessage(ZodiacActivity.this.getString(R.string.wait));
                            progressDialog.setIndeterminate(true);
                            // Cancelling while the dialog shows sets the flag, so the timed
                            // dismiss finds it not showing and skips its interstitial.
                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialogCancelled = true;
                                }
                            });
                            // After the score lands, 3500 ms pass before the dialog shows and 3000
                            // ms more before it is dismissed; onStop sets progressDialog to null,
                            // and the null checks keep both runnables off a torn-down dialog.
                            handlerShow.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (progressDialog != null) {
                                        if (!progressDialog.isShowing())
                                            progressDialog.show();
                                    }
                                    handlerDismiss.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null) {
                                                if (progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                    // Reached only while the dialog is still up: the
                                                    // flag resets, interstitial 28 is shown here, and
                                                    // back then uses id 27.
                                                    dialogCancelled = false;

                                                    LoveTestApp.getAdsInstance(ZodiacActivity.this).showIntertitial(ZodiacActivity.this, 28);
                                                }
                                            }
                                        }
                                    }, 3000);
                                }
                            }, 3500);
                        }
                    }

                    // Also called after the result step; that call only sets the bar and ends the
                    // chain.
                    animateScore(progress + 1, result);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            resultView.startAnimation(alphaAnimationOut);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100 : {
                // if request is cancelled grantResult are both empty
                if (grantResults.length > 0) {
                    final int result = grantResults[0];
                }
                return;
            }
            default: {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows id 28 if the user cancelled the wait dialog and id 27 otherwise, before the
        // normal back handling finishes the activity.
        if (dialogCancelled) {
            LoveTestApp.getAdsInstance(ZodiacActivity.this).showIntertitial(ZodiacActivity.this, 28);
        } else {
            LoveTestApp.getAdsInstance(ZodiacActivity.this).showIntertitial(ZodiacActivity.this, 27);
        }
        super.onBackPressed();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception while restoring saved view state is swallowed, leaving the views as
        // onCreate built them.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
    }

}
