/*
 * Runs a two-step love test inside a navigation host: an input screen collects two names, then a
 * zodiac screen picks a date for each person, and the result goes to LoveTestResultActivity. Names
 * arrive through SetYourNameEvent and SetHisNameEvent, and dates through ZodiacResponseEvent, all
 * on the default EventBus while the activity is between onStart and onStop. The done button moves
 * the sequence forward by reading the current destination and zodiacIndices, and the skip button
 * ends early with a names-only result. When premiumUser is -1 it also shows a banner, preloads an
 * interstitial and makes back navigation wait on it.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.events.InitZodiacEvent;
import com.torvovan.lovetest.api.events.SetHisNameEvent;
import com.torvovan.lovetest.api.events.SetYourNameEvent;
import com.torvovan.lovetest.api.events.ZodiacResponseEvent;
import com.torvovan.lovetest.brain.AstrologicalSign;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoveTestActivity extends AppCompatActivity {

    /**
     * Two slots: [0] holds the sign for yourName and [1] the sign for hisName, and -1 marks a slot
     * not yet chosen.
     */
    public int[] zodiacIndices;
    public String yourName, hisName;
    public Handler handler = new Handler();
    /**
     * Holds the delayed preload until it runs and then becomes null, which tells onResume whether
     * to post it again.
     */
    private Runnable adTask;
    public NavController navController;
    public Toolbar toolbar;
    public AppCompatButton skipButton;
    public ImageButton doneButton;
    public ViewGroup bannerView;
    public Calendar calendar = Calendar.getInstance();

    /**
     * Returns the first unset slot: {-1,-1} gives 0, {5,-1} gives 1, and both set gives -1.
     */
    public int getCurrentIndex() {
        for (int i = 0; i < zodiacIndices.length; i++) {
            if (zodiacIndices[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    public String getHisName() {
        return hisName;
    }

    /**
     * The lovetest extra 1 selects the names-only result; finish() means back from the result does
     * not return here.
     */
    public final void startNameResult() {
        Intent intent = new Intent(LoveTestActivity.this, LoveTestResultActivity.class);
        intent.putExtra("yourname", yourName);
        intent.putExtra("hisname", hisName);
        intent.putExtra("lovetest",1);
        startActivity(intent);
        finish();
    }

    /**
     * The lovetest extra 2 passes both signs; the done button calls this only when getCurrentIndex
     * is -1, so both slots are set.
     */
    public final void startZodiacResult() {
        Intent intent = new Intent(LoveTestActivity.this, LoveTestResultActivity.class);
        intent.putExtra("yourname", yourName);
        intent.putExtra("hisname", hisName);
        intent.putExtra("lovetest",2);
        intent.putExtra("zodiac1", zodiacIndices[0]);
        intent.putExtra("zodiac2", zodiacIndices[1]);
        startActivity(intent);
        finish();
    }

    private void onSkipClicked(View view) {
        startNameResult();
    }

    @Override
    public void onBackPressed() {
        if (LoveTestApp.premiumUser == -1) {
            // Back navigation happens only when this returns 1; any other value keeps the user on
            // this screen.
            int ret = LoveTestApp.getAdsInstance(this).showIntertitial(this, 20, true);
            if (ret == 1) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lovetest_zodiac_activity);

        yourName = "";
        hisName = "";

        navController = Navigation.findNavController(this, R.id.zodiac_nav_host);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bannerView = (ViewGroup) findViewById(R.id.bannerView);
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                int id = destination.getId();
                // Fires both at the start and when navigating back from the zodiac step, so
                // leaving that step discards any chosen signs.
                if (id == R.id.input_fragment) {
                    getSupportActionBar().setSubtitle("");
                    zodiacIndices = new int[]{-1, -1};
                }
            }
        });

        skipButton = (AppCompatButton) findViewById(R.id.skip);
        doneButton = (ImageButton) findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navController.getCurrentDestination().getId() == R.id.input_fragment) {
                    // Each name needs at least three characters; otherwise a toast shows and the
                    // screen stays.
                    if (yourName.length() >= 3 && hisName.length() >= 3) {
                        skipButton.setVisibility(View.VISIBLE);
                        navController.navigate(R.id.input_fragment_to_zodiac_fragment);

                        // Uses a new local Handler rather than the field, so
                        // removeCallbacksAndMessages in onPause and onStop does not cancel this
                        // request for the first date.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new InitZodiacEvent(0, yourName));
                            }
                        }, 200);
                    } else {
                        Toast.makeText(LoveTestActivity.this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
                    }
                } else if (navController.getCurrentDestination().getId() == R.id.zodiac_fragment) {
                    skipButton.setVisibility(View.GONE);
                    // Slot 0 chosen and slot 1 open: ask for the second date. If slot 0 is still
                    // unset, getCurrentIndex is 0 and the tap does nothing.
                    if (getCurrentIndex() > 0) {
                        EventBus.getDefault().post(new InitZodiacEvent(1, hisName));
                    } else if(getCurrentIndex() == -1)  {
                        startZodiacResult();
                    }
                }
            }
        });

        // Hidden until the names pass and the zodiac step opens.
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(this::onSkipClicked);

        if(LoveTestApp.premiumUser == -1) {
            LoveTestApp.getAdsInstance(this).loadAds(this, 11);
            LoveTestApp.getAdsInstance(this).showBanner(this, 11, bannerView);
        }
        try {
            // Preloads placement 20 after three seconds. removeCallbacksAndMessages in onPause
            // cancels it if the screen is left sooner, and onResume posts it again.
            handler.postDelayed(adTask = new Runnable() {
                @Override
                public void run() {
                    adTask = null;
                    if (LoveTestApp.premiumUser == -1) {
                        LoveTestApp.getAdsInstance(LoveTestActivity.this).loadAds(LoveTestActivity.this, 20);
                    }
                }
            }, 3000);
        } catch (Exception e) {

        }

        zodiacIndices = new int[]{-1, -1};
    }

    @Override
    public void onDestroy() {
        // Releases the banner through the ads instance whatever the premium status.
        LoveTestApp.getAdsInstance(this).onDestroy(bannerView);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        // Paired with registerReceiver in onResume, so the receiver is active only while the
        // activity is resumed.
        Utils.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LoveTestApp.getAdsInstance(this).onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.registerReceiver(this);
        if (adTask != null) {
            // Removing first means the first onResume after onCreate, which already posted the
            // task, does not leave two copies queued.
            handler.removeCallbacks(adTask);
            handler.postDelayed(adTask, 3000);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ads state is stored in the same bundle and handed back in onRestoreInstanceState.
        LoveTestApp.getAdsInstance(this).onSaveInstanceState(outState);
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
        // Name and date events are delivered only while the activity is started; anything posted
        // while it is stopped does not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZodiacResponseEvent(ZodiacResponseEvent event) {

        calendar.setTime(event.getDate());
        // Fixing the year at 2016, a leap year, means only day and month count, and a 29 February
        // date keeps its day instead of being rolled forward by the lenient Calendar.
        calendar.set(Calendar.YEAR, 2016);

        getSupportActionBar().setSubtitle(event.getDateStr());

        // Calendar.MONTH is 0-based, hence the +1; a 21 March date calls getSign(21, 3), and the
        // event's index chooses which slot is filled.
        zodiacIndices[event.getIndex()] = AstrologicalSign.getSign(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1);
    }

}
