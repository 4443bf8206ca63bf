/*
 * Collects two names and opens the love test result screen, showing ads around that flow for
 * non-premium users (premiumUser == -1). The names arrive only through SetYourNameEvent and
 * SetHisNameEvent, which EventBus delivers on the main thread while the activity is between
 * onStart and onStop. The done button checks both names and then hands them to
 * LoveTestResultActivity. For non-premium users, ads are loaded and the banner is shown in
 * onCreate, and a second load runs later from a delayed handler task. The back button goes through
 * an interstitial first.
 */
package com.torvovan.lovetest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.events.SetHisNameEvent;
import com.torvovan.lovetest.api.events.SetYourNameEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleLoveTestActivity extends AppCompatActivity {
    public ImageButton doneButton;
    public Toolbar toolbar;
    /**
     * Both names are reset to empty in onCreate and change only through the two subscriber
     * methods, so the done button fails its length check until both events have arrived.
     */
    public String yourName;
    public String hisName;
    public ViewGroup bannerView;
    public Handler handler = new Handler();
    /**
     * Holds the pending delayed ad load; it is set to null once the task runs, so onResume reposts
     * it only while it has not yet run.
     */
    private Runnable adTask;

    @Override
    public void onBackPressed() {
        // Non-premium users leave only when the interstitial call returns 1; any other result
        // keeps the activity open.
        if (LoveTestApp.premiumUser == -1) {
            if (LoveTestApp.getAdsInstance(SimpleLoveTestActivity.this).showIntertitial(SimpleLoveTestActivity.this, 20, true) == 1) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lovetest_simple_activity);
        yourName = "";
        hisName = "";

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bannerView = findViewById(R.id.bannerView);
        doneButton = (ImageButton) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each name needs at least 3 characters: "Ann" and "Ben" launch the result, while
                // "Ann" and "Bo" show the toast.
                if (yourName.length() >= 3 && hisName.length() >= 3) {
                    launchResult();

                } else {
                    Toast.makeText(SimpleLoveTestActivity.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (LoveTestApp.premiumUser == -1) {
            LoveTestApp.getAdsInstance(SimpleLoveTestActivity.this).loadAds(SimpleLoveTestActivity.this, 11);
            LoveTestApp.getAdsInstance(SimpleLoveTestActivity.this).showBanner(this, 11, bannerView);
        }
        try {
            // The second load runs 3 seconds after creation. onPause and onStop clear this
            // handler, so leaving the screen sooner cancels it until onResume posts it again.
            handler.postDelayed(adTask = new Runnable() {
                @Override
                public void run() {
                    // Clearing the field first marks the task as used, so a later onResume does
                    // not schedule a second run.
                    adTask = null;
                    if (LoveTestApp.premiumUser == -1) {
                        LoveTestApp.getAdsInstance(SimpleLoveTestActivity.this).loadAds(SimpleLoveTestActivity.this, 20);
                    }
                }
            }, 3000L);
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDestroy() {
        // Lets the ads helper release the banner container before the activity's views are
        // destroyed.
        LoveTestApp.getAdsInstance(SimpleLoveTestActivity.this).onDestroy(bannerView);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow reuses the back logic, so it also goes through the
                // interstitial for non-premium users.
                onBackPressed();
                return true;
            default:
                break;
        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    @Override
    public void onPause() {
        // Drops the pending ad load when the screen loses focus; onResume reposts it because
        // adTask is still set.
        handler.removeCallbacksAndMessages(null);
        Utils.unregisterReceiver(this);
        super.onPause();
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LoveTestApp.getAdsInstance(SimpleLoveTestActivity.this).onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.registerReceiver(this);
        // removeCallbacks prevents a duplicate post, and the task restarts with the full 3 seconds
        // rather than the time that was left.
        if (adTask != null) {
            handler.removeCallbacks(adTask);
            handler.postDelayed(adTask, 3000L);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ad state is saved after the framework state; onRestoreInstanceState restores it before
        // calling super.
        LoveTestApp.getAdsInstance(SimpleLoveTestActivity.this).onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetHisNameEvent(SetHisNameEvent event) {
        hisName = event.getName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetYourNameEvent(SetYourNameEvent event) {
        yourName = event.getName();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Name events posted while the activity is stopped are not delivered, so a name set during
        // that time is lost.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    public String getHisName() {
        return hisName;
    }


    /**
     * Passes both names under the keys "yourname" and "hisname", plus "lovetest" = 1. It then
     * finishes, so going back from the result does not return to this screen.
     */
    public final void launchResult() {
        Intent i = new Intent(this, LoveTestResultActivity.class);
        i.putExtra("yourname", yourName);
        i.putExtra("hisname", hisName);
        i.putExtra("lovetest", 1);
        startActivity(i);
        finish();
    }
}
