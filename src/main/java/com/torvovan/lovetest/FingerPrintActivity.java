/*
 * Collects two names, checks them, and opens FingerPrintActivity2 with them as the extras "nom1"
 * (girl field) and "nom2" (boy field). onCreate also installs a logging uncaught-exception handler
 * that passes on to the previous one. It schedules ad loading for slot 23 on a Handler, and the
 * pause, stop and resume methods cancel or re-post that task. Back press shows the slot 23
 * interstitial only once loading has finished without an exception.
 */
package com.torvovan.lovetest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class FingerPrintActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Button loveButton;
    private EditText girlInput;
    private EditText boyInput;
    /**
     * Set only after loadAds returns without throwing, so a failed or never-run load keeps the
     * interstitial off on back.
     */
    private boolean adsLoaded = false;
    private Handler handler = new Handler();
    /**
     * Pending ad runnable; null once it has started, which is how onResume tells a finished task
     * from one cancelled by onPause or onStop.
     */
    private Runnable adsTask;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the toolbar up item acts, by finishing this activity; every item, matched or not,
        // is reported handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // Captured before replacing so the new handler can chain to it; each onCreate wraps
         // whatever handler is current at that moment.
         final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
         Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String error = "Error" + Thread.currentThread().getStackTrace();
                Log.e(error, "Uncaught exception", e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });

        setContentView(R.layout.fingerprint);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.girlInput = (EditText) this.findViewById(R.id.editTextGirl);
        this.boyInput = (EditText) this.findViewById(R.id.editTextBoy);

        this.loveButton = (Button) this.findViewById(R.id.buttonLove);
        this.loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are stripped only for the length test, so "A B" counts 2 and passes while
                // " a " counts 1 and fails; the unstripped text is what gets sent.
                if(boyInput.getText().toString().replace(" ", "").length() > 1 && girlInput.getText().toString().replace(" ", "").length() > 1){
                    final String nom1 = girlInput.getText().toString();
                    final String nom2 = boyInput.getText().toString();

                    Intent intent = new Intent(FingerPrintActivity.this, FingerPrintActivity2.class);
                    intent.putExtra("nom1", nom1);
                    intent.putExtra("nom2", nom2);
                    startActivity(intent);
                }else{
                    Toast.makeText(FingerPrintActivity.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Ads load 2000 ms after creation. onPause and onStop drop this pending runnable, and
        // onResume posts it again until it has run.
        handler.postDelayed(adsTask = new Runnable() {
            @Override
            public void run() {
                // Cleared before loading so onResume never re-posts a task that already ran, even
                // when loadAds throws.
                adsTask = null;
                try{
                    LoveTestApp.getAdsInstance(FingerPrintActivity.this).loadAds(FingerPrintActivity.this, 23);
                    adsLoaded = true;
                }catch (Exception e){

                }
            }
        },2000);
    }

    @Override
    protected void onPause() {
        // A null token removes every pending post on this handler, including adsTask if it has not
        // fired yet.
        this.handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-null task has not run yet; the removal avoids a duplicate post, and the 2000 ms
        // delay starts again from resume.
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
        if(adsLoaded){
            try{
                LoveTestApp.getAdsInstance(FingerPrintActivity.this).showIntertitial(FingerPrintActivity.this, 23);
            }catch (Exception e){

            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception from restoring saved view state is swallowed, so the screen starts with
        // its fresh layout instead.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ignored) {
        }
    }
}
