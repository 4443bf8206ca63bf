/*
 * Shows the two names from the launching intent over two scan pads. Touching a pad runs a
 * scanner-bar animation once, then shows a random fingerprint image and vibrates for 600 ms. When
 * both images are showing, a score from Brain is clamped, given random jitter, and counted up as a
 * percentage, followed by a quote and a back button. The share action turns the score into an
 * image through Brain.share and sends it through FileProvider. A first-run tooltip is stored in
 * SharedPreferences, and ads load on a delayed Handler task: a banner and preload for slot 12, and
 * an interstitial preload for slot 24 that is shown on back.
 */
package com.torvovan.lovetest;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovan.lovetest.brain.Brain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class FingerPrintActivity2 extends AppCompatActivity {

    private ImageView scanBg1;
    private ImageView scanBg2;
    private ImageView scanBar1;
    private ImageView scanBar2;
    private ImageView scanImage2;
    private ImageView scanImage1;
    private TextView resultText;
    private TextView loveText;
    private TextView name1Text;
    private TextView name2Text;
    private ImageView loveImage;
    /**
     * Stays null until scanEnd sees both fingerprint images visible.
     */
    private Brain brain = null;
    /**
     * Null until the score is computed; the share action uses that null to refuse sharing before
     * both scans are done.
     */
    private Integer love;
    private ViewGroup bannerContainer;
    private Animation incomingAnimation;
    private Animation outgoingAnimation;

    private String name1;
    private String name2;
    private TourGuide tourGuide;

    private Toolbar toolbar;
    private int spareCounter = 0;
    /**
     * Each pad count goes from 0 to 1 on its first touch, so each side scans once per activity
     * instance.
     */
    private int leftScanCount = 0;
    private int rightScanCount = 0;
    private Button button;
    /**
     * Replaced by the path returned from Brain.share each time the share action runs.
     */
    private String shareImagePath = "share.jpg";
    private Handler handler = new Handler();
    private Runnable adsTask;
    /**
     * Read from SharedPreferences, defaulting to 0; 0 means the first-run tooltip has not been
     * stored as shown.
     */
    private int runCount = 0;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so it takes the same interstitial step as the
                // system back button.
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.share, menu);
        final MenuItem action_share = menu.findItem(R.id.action_share);
        final MenuItem menuItemShare = action_share;
        menuItemShare.setActionView(R.layout.no_toast_share);
        // Returning false leaves the long click unconsumed.
        menuItemShare.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        menuItemShare.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a computed score; until both scans finish, only a toast appears.
                if (love != null) {


                    try {
                        // The file path is turned into a content Uri with the authority
                        // packageName + ".provider"; getUriForFile throws IllegalArgumentException
                        // when the file is outside that provider's configured paths, and the catch
                        // below drops the share in that case.
                        shareImagePath = Brain.share(FingerPrintActivity2.this, name1, name2, love, Brain.MODE.NAME);

                        Uri imageUri = FileProvider.getUriForFile(
                                FingerPrintActivity2.this,
                                FingerPrintActivity2.this.getApplicationContext()
                                        .getPackageName() + ".provider", new File(shareImagePath));

                        Intent i = new Intent(Intent.ACTION_SEND);
                        // The read grant lets the app chosen in the chooser open the content Uri.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(Intent.EXTRA_STREAM, imageUri);
                        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.torvovan.lovetest");
                        i.setType("image/jpeg");
                        FingerPrintActivity2.this.startActivity(Intent.createChooser(i, getString(R.string.app_name)));
                    } catch (IllegalArgumentException e) {
                    }
                }else{
                    Toast.makeText(FingerPrintActivity2.this, getString(R.string.text_valid), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_result);

        this.bannerContainer = (ViewGroup) this.findViewById(R.id.bannerView);

        // Runtime permission checks exist from API 23; on older versions the manifest grant
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestVibrationPermission();
        }

        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Unlike a plain call, the finally block hands the error to the previous handler even if
        // the logging step itself throws.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    String error = "Error" + Thread.currentThread().getStackTrace();
                    Log.e(error, e.getLocalizedMessage());
                } finally {
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            }
        });

        // Expects extras with both names; a missing bundle or name fails here or later at
        // toLowerCase in scanEnd.
        Bundle extras = getIntent().getExtras();
        this.name1 = extras.getString("nom1");
        this.name2 = extras.getString("nom2");

        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sharedPreferences = getSharedPreferences("com.torvovan.lovetest", Context.MODE_PRIVATE);
        try {
            this.runCount = sharedPreferences.getInt("com.torvovan.lovetest.run", 0);
        } catch (Exception ignored) {
        }
        this.incomingAnimation = AnimationUtils.loadAnimation(this, R.anim.incoming);
        this.outgoingAnimation = AnimationUtils.loadAnimation(this, R.anim.outgoing);
        this.scanBar1 = (ImageView) this.findViewById(R.id.scan_bar1);
        this.scanBar2 = (ImageView) this.findViewById(R.id.scan_bar2);
        this.scanBg1 = (ImageView) this.findViewById(R.id.scan_bg1);
        this.scanBg2 = (ImageView) this.findViewById(R.id.scan_bg2);
        this.scanImage1 = (ImageView) this.findViewById(R.id.scan_image1);
        this.scanImage2 = (ImageView) this.findViewById(R.id.scan_image2);
        this.resultText = (TextView) this.findViewById(R.id.textViewResult);
        this.loveText = (TextView) this.findViewById(R.id.love_text);
        this.loveImage = (ImageView) this.findViewById(R.id.imageLove);
        this.name1Text = (TextView) this.findViewById(R.id.nom_1);
        this.name1Text.setText(this.name1);
        this.name2Text = (TextView) this.findViewById(R.id.nom_2);
        this.name2Text.setText(this.name2);

        this.button = (Button) this.findViewById(R.id.buttonLove);

        // First run only: the tooltip points at the left pad. The flag is written with commit,
        // synchronously, inside the try, so if building the tooltip throws, the flag stays 0 and
        // the tip is tried again next launch.
        if (this.runCount == 0) {
            try {
                ToolTip toolTip = new ToolTip().setTitle(getString(R.string.app_name))
                        .setDescription(getString(R.string.help_finger))
                        .setTextColor(Color.parseColor("#bdc3c7"))
                        .setBackgroundColor(Color.parseColor("#e74c3c"))
                        .setShadow(true)
                        .setGravity(Gravity.BOTTOM | Gravity.RIGHT);

                if (toolTip != null) {
                    this.tourGuide = TourGuide.init(this)
                            .with(TourGuide.Technique.CLICK)
                            .setPointer(new Pointer())
                            .setToolTip(toolTip)
                            .setOverlay(new Overlay())
                            .playOn(this.scanBg1);
                }
                sharedPreferences.edit().putInt("com.torvovan.lovetest.run", 1).commit();
            }catch (Exception e) {

            }
        }
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/dsdigib.ttf");
        this.resultText.setTypeface(font);
        font = Typeface.createFromAsset(getAssets(), "fonts/mistral.ttf");
        this.loveText.setTypeface(font);

        this.scanBg1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Dismisses the tooltip on any touch of the left pad; tourGuide is never cleared,
                // so cleanUp runs on every touch after the first.
                if (tourGuide != null) {
                    tourGuide.cleanUp();
                }

                // The counter check keeps later events of the same gesture, such as move and up,
                // from restarting the scan; returning false leaves the event unconsumed.
                if (leftScanCount == 0) {
                    leftScanCount++;
                    scan(1);
                }

                return false;
            }
        });

        this.scanBg2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (rightScanCount == 0) {
                    rightScanCount++;
                    scan(2);
                }
                return false;
            }
        });

        // This try covers only posting; exceptions inside run happen later on the handler thread
        // and are not caught here.
        try {
            // After 2000 ms, this loads slot 12, shows its banner in bannerContainer, and preloads
            // slot 24 for the interstitial shown on back. onPause and onStop cancel it if it has
            // not run yet, and onResume posts it again.
            handler.postDelayed(adsTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so onResume does not re-post a task that has already run.
                    adsTask = null;
                    LoveTestApp.getAdsInstance(FingerPrintActivity2.this).loadAds(FingerPrintActivity2.this, 12);
                    LoveTestApp.getAdsInstance(FingerPrintActivity2.this).showBanner(FingerPrintActivity2.this, 12, bannerContainer);
                    LoveTestApp.getAdsInstance(FingerPrintActivity2.this).loadAds(FingerPrintActivity2.this, 24);
                }
            }, 2000);
        } catch (Exception ignored) {
        }
    }

    /**
     * id 1 drives the left bar and any other value the right. A fresh animation is loaded per call
     * so each bar gets its own listener, and the bar is visible only while it plays.
     */
    public void scan(int id) {
        if (id == 1) {
            this.scanBar1.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scanner_bar);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation2) {
                }

                @Override
                public void onAnimationEnd(final Animation animation2) {
                    scanBar1.setVisibility(View.GONE);
                    scanEnd(1);
                }

                @Override
                public void onAnimationRepeat(final Animation animation2) {
                }
            });
            this.scanBar1.startAnimation(animation);
        } else {
            this.scanBar2.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scanner_bar);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation2) {
                }

                @Override
                public void onAnimationEnd(final Animation animation2) {
                    scanBar2.setVisibility(View.GONE);
                    scanEnd(2);
                }

                @Override
                public void onAnimationRepeat(final Animation animation2) {
                }
            });
            this.scanBar2.startAnimation(animation);
        }
    }

    /**
     * Image visibility doubles as the completion flag: only the scan that finishes second sees
     * both images visible, so the score is computed once.
     */
    public void scanEnd(int id) {
        if (id == 1) {
            this.scanImage1.setImageResource(pickFingerprintImage());
            this.scanImage1.setVisibility(View.VISIBLE);
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(600);
        } else {
            this.scanImage2.setImageResource(pickFingerprintImage());
            this.scanImage2.setVisibility(View.VISIBLE);
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(600);
        }

        if (this.scanImage1.getVisibility() == View.VISIBLE && this.scanImage2.getVisibility() == View.VISIBLE) {
            this.loveText.setVisibility(View.INVISIBLE);
            this.loveImage.setVisibility(View.VISIBLE);
            this.resultText.setVisibility(View.VISIBLE);
            // Names are lowercased first, so letter case does not change Brain's result.
            this.brain = new Brain(this.name1.toLowerCase(), this.name2.toLowerCase());
            this.love = this.brain.getLove();

            // Worked example: a raw 120 is capped to 100, minus 5 gives 95, plus a jitter of 0 to
            // 9 gives 95 to 104, and the second cap makes that 95 to 100. A raw 50 ends between 45
            // and 54.
            if (this.love > 100) {
                this.love = 100;
            }

            this.love = this.love - 5;
            // Math.random() is below 1, so i is an integer from 0 to 9.
            int i = (int) Math.floor(Math.random() * 10);
            this.love = this.love + i;

            if (this.love > 100) {
                this.love = 100;
            }

            // A final value below 0 makes showCountUp(0, love) draw nothing, since its count <=
            // finale test fails at once.
            showCountUp(0, this.love);
            this.loveImage.startAnimation(outgoingAnimation);
            this.loveImage.startAnimation(this.incomingAnimation);
        }
    }

    private int pickFingerprintImage() {
        // Math.random() * 8.0 floors to 0 through 7, which picks one of the eight fingerprint
        // drawables.
        final int random = (int) Math.floor(Math.random() * 8.0);
        switch (random) {
            case 0:
                return R.drawable.fing1;
            case 1:
                return R.drawable.fing2;
            case 2:
                return R.drawable.fing3;
            case 3:
                return R.drawable.fing4;
            case 4:
                return R.drawable.fing5;
            case 5:
                return R.drawable.fing6;
            case 6:
                return R.drawable.fing7;
            case 7:
                return R.drawable.fing8;
            default:
                return R.drawable.fing6;
        }
    }

    /**
     * Counts by chaining animations rather than looping: each call shows count%, fades it out, and
     * the end listener calls the next value, stopping once count passes finale.
     */
    private void showCountUp(final Integer count, final Integer finale) {
        if (count <= finale) {
            this.resultText.setText(count.toString() + "%");
            final AlphaAnimation fadeInOut = new AlphaAnimation(1, 0);
            // Traced for finale 72: 72 - 10 = 62, so counts 0 to 62 take the 50 ms else branch and
            // 63 to 72 match this first test at 200 ms.
            if (count > finale - 10) {
                fadeInOut.setDuration(200L);
            } else if (count > finale - 5) {
                fadeInOut.setDuration(400L);
            } else if (count > finale - 2) {
                fadeInOut.setDuration(1100L);
            } else {
                fadeInOut.setDuration(50L);
            }

            fadeInOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // On the last value, the quote for the score is shown with a 2 s fade and the
                    // back button appears; the following call with finale + 1 ends the chain.
                    if (count == finale) {
                        loveText.setText(Brain.getCitationRessource(FingerPrintActivity2.this, finale).toUpperCase());
                        AlphaAnimation fadeInOut1 = new AlphaAnimation(1, 0);
                        fadeInOut1.setDuration(2000L);
                        loveText.setVisibility(View.VISIBLE);
                        loveText.startAnimation(fadeInOut1);
                        resultText.setVisibility(View.VISIBLE);
                        button.setVisibility(View.VISIBLE);
                    }
                    showCountUp(count + 1, finale);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });

            this.resultText.startAnimation(fadeInOut);
        }
    }

    /**
     * Returns true when VIBRATE is already granted; otherwise requests it with code 100 and
     * returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean requestVibrationPermission() {
        String[] permissions = new String[]{Manifest.permission.VIBRATE};

        List<String> permissionsNeeded = new ArrayList<>();

        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(p);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            final String[] permissions2 = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
            ActivityCompat.requestPermissions(this, permissions2, 100);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
            }

            break;
        }
    }

    @Override
    protected void onPause() {
        // A null token clears every pending post on this handler, including an ad task that has
        // not fired.
        this.handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null task has not run yet; it is re-posted with a fresh 2000 ms delay, after
        // removal to avoid a duplicate.
        if (adsTask != null) {
            handler.removeCallbacks(adsTask);
            handler.postDelayed(adsTask, 2000);
        }
    }

    @Override
    protected void onStop() {
        this.handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        try {
            // The slot 24 interstitial is tried on every back, whether or not its preload has run;
            // exceptions are swallowed so navigation always continues.
            LoveTestApp.getAdsInstance(FingerPrintActivity2.this).showIntertitial(FingerPrintActivity2.this, 24);
        } catch (Exception e) {

        }
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Exceptions from restoring saved view state are swallowed, and the screen keeps its
            // freshly built views.
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ignored) {
        }
    }
}
