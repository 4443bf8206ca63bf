/*
 * Notification settings screen with three check boxes (daily horoscope, feed, anniversary) and a
 * master switch, each stored through LoveTestApp. Every change writes its value and then reloads
 * all four controls and the status label from storage via refreshViews, so what is shown is what
 * was saved. onCreate binds the views and attaches the listeners before its final initViews call
 * shows the starting state.
 */
package com.torvovan.lovetest;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

public class SettingActivityV2 extends AppCompatActivity {

    public CheckBox dailyHoroscopeCheck, feedNotifCheck, anniversaryNotifCheck;
    public SwitchCompat allNotifSwitch;
    public TextView allNotifLabel;

    /**
     * Each control is set from the stored value. setChecked fires that control's listener only
     * when the state actually changes, and the listener writes the same value back and refreshes
     * again. Once every control matches storage, these calls change nothing, so the refresh
     * settles.
     */
    public final void initViews() {
        dailyHoroscopeCheck.setChecked(LoveTestApp.dailyHoroscopeNotif(this));
        feedNotifCheck.setChecked(LoveTestApp.feedNotif(this));
        anniversaryNotifCheck.setChecked(LoveTestApp.anniversaryNotif(this));
        allNotifSwitch.setChecked(LoveTestApp.allNotif(this));

        // The label reads active only when both the daily horoscope and feed boxes are ticked; the
        // anniversary box and the master switch have no effect on it, e.g. horoscope on and feed
        // off shows inactive.
        if (dailyHoroscopeCheck.isChecked() && feedNotifCheck.isChecked()) allNotifLabel.setText(getString(R.string.active));
        else allNotifLabel.setText(getString(R.string.inactive));
    }

    /**
     * Static helper the anonymous listeners call to rerun initViews on this activity.
     */
    public static void refreshViews(SettingActivityV2 activityV2) {
        activityV2.initViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        dailyHoroscopeCheck = findViewById(R.id.daily_horoscope_notif);
        feedNotifCheck = findViewById(R.id.feed_notif);
        anniversaryNotifCheck = findViewById(R.id.anniversary_notif);
        allNotifSwitch = findViewById(R.id.all_notif);
        allNotifLabel = findViewById(R.id.all_notif_label);

        // Attached before the first initViews call, so that first load can itself trigger these
        // listeners when stored values differ from the layout defaults.
        dailyHoroscopeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LoveTestApp.setDailyHoroscopeNotif(SettingActivityV2.this, b);
                refreshViews(SettingActivityV2.this);
            }
        });

        feedNotifCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LoveTestApp.setFeedNotif(SettingActivityV2.this, b);
                refreshViews(SettingActivityV2.this);
            }
        });

        anniversaryNotifCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LoveTestApp.setAnniversaryNotif(SettingActivityV2.this, b);
                refreshViews(SettingActivityV2.this);
            }
        });

        allNotifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the master switch's own value is written here; the refresh that follows
                // redraws all four controls from storage, so the boxes show whatever setAllNotif
                // left stored.
                LoveTestApp.setAllNotif(SettingActivityV2.this, b);
                refreshViews(SettingActivityV2.this);
            }
        });

        // Runs last so the views are bound and the listeners attached before the stored state is
        // shown.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen directly and reports the event handled; every other item falls
        // through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
