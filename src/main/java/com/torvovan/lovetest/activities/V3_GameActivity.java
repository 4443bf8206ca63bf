/*
 * Runs the setup of a game inside a navigation host: a players screen where two names are entered
 * and a level screen where a game mode is chosen, with one done button moving forward. Names and
 * the selected mode arrive as EventBus events while the activity is registered between onStart and
 * onStop, and are stored in yourname, hisname and the app-wide LoveTestApp.gameMode. From the
 * level screen, once a mode is set, the shared truth and dare lists are cleared and
 * V3_SpinActivity starts with both names. A toolbar premium entry opens the subscription or
 * premium member screen.
 */
package com.torvovan.lovetest.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.google.android.material.appbar.MaterialToolbar;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.ModeSelectionEvent;
import com.torvovan.lovetest.api.events.SetHisNameEvent;
import com.torvovan.lovetest.api.events.SetYourNameEvent;

import java.util.Calendar;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class V3_GameActivity extends AppCompatActivity {

    public MaterialToolbar toolbar;
    public String yourname = "";
    public String hisname = "";
    public ImageButton done;
    public NavController navController;

    public V3_GameActivity() {
        Handler userInputHandler = new Handler();
        Calendar calendar = Calendar.getInstance();
    }

    /**
     * Advances based on the current destination. On the players screen both names need at least
     * three characters, so Ann and Bo give a toast while Ann and Bob navigate to the level screen.
     * On the level screen a gameMode of 0 means no mode was chosen. Other destinations ignore the
     * button.
     */
    private void proceed(View view) {
        NavDestination currentDestination = navController.getCurrentDestination();
        Objects.requireNonNull(currentDestination);
        if (currentDestination.getId() == R.id.players_fragment) {
            if (yourname.length() < 3 || hisname.length() < 3) {
                Toast.makeText(this, R.string.toast_valid, Toast.LENGTH_SHORT).show();
            } else {
                navController.navigate(R.id.players_fragment_to_level_fragment);
            }
        } else if (navController.getCurrentDestination().getId() == R.id.level_fragment) {
            if (LoveTestApp.gameMode == 0) {
                Toast.makeText(this, R.string.select_game_mode, Toast.LENGTH_SHORT).show();
            } else {
                // Cleared so the spin screen starts from empty truth and dare lists.
                LoveTestApp.truthList.clear();
                LoveTestApp.dareList.clear();
                Intent intent = new Intent(this, V3_SpinActivity.class);
                intent.putExtra("yourname", yourname);
                intent.putExtra("hisname", hisname);
                startActivity(intent);
            }
        }
    }

    /**
     * The premium item uses a custom action view, whose clicks do not reach onOptionsItemSelected
     * on their own, so they are forwarded there.
     */
    private void onPremiumClicked(MenuItem item, View view) {
        onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == Utils.CAMERA_REQUEST) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK, the same result as the home button.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_game);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller,
                                             @NonNull NavDestination destination,
                                             @Nullable Bundle arguments) {
                // Clears any subtitle when the input screen is shown.
                if (destination.getId() == R.id.input_fragment) {
                    getSupportActionBar().setSubtitle("");
                }
            }
        });

        done = findViewById(R.id.done);

        done.setOnClickListener(v -> {
            proceed(v);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The premium item is inflated only when premiumUser is -1; for other values the menu
        // stays empty.
        if (LoveTestApp.premiumUser == -1) {
            getMenuInflater().inflate(R.menu.premium_v3, menu);
            MenuItem item = menu.findItem(R.id.action_premium);
            item.getActionView().setOnClickListener(v -> {
                onPremiumClicked(item, v);
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent event) {
        Utils.makeToast(this, event.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeSelectionEvent(ModeSelectionEvent event) {
        // Stored app-wide so proceed can check it; 0 is treated there as no mode selected.
        LoveTestApp.gameMode = event.getPosition();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.action_premium:
                if (LoveTestApp.premiumUser == -1) {
                    startActivity(new Intent(this, V3_SubscriptionActivity.class));
                } else {
                    startActivity(new Intent(this, V3_PremiumMemberActivity.class));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetHisNameEvent(SetHisNameEvent event) {
        hisname = event.getName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetYourNameEvent(SetYourNameEvent event) {
        yourname = event.getName();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so name and mode events posted while stopped do not
        // update this activity's fields.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
