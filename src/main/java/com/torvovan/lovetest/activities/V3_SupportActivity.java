/*
 * Wires three cards to outside apps in onCreate: a mailto SENDTO intent through a chooser, a VIEW
 * intent on the store URL built from Utils.APP_LINK plus the package name, and a plain-text SEND
 * carrying Utils.getAppLink. The toolbar's up arrow finishes the activity, and no state is kept
 * between taps.
 */
package com.torvovan.lovetest.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;

/**
 * Support from the profile tab: write to the support address (an e-mail app of the user's choice),
 * open the app's store page to rate it, or share the app link.
 */
public class V3_SupportActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_activity_support);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The action bar exists only because the toolbar was installed on the line above; swapping
        // the two lines would leave it null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.contact_card).setOnClickListener(v -> {
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.account_support_email), null));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.account_support) + " < " + getString(R.string.app_name) + " >");
            startActivity(Intent.createChooser(email, getString(R.string.send_feedback) + " ..."));
        });
        findViewById(R.id.rate_card).setOnClickListener(v -> {
            // Only this launch is guarded, because it goes straight to a VIEW activity rather than
            // through a chooser, so a device with no handler gets a toast.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.APP_LINK + getPackageName())));
            } catch (ActivityNotFoundException e) {
                Utils.makeToast(this, getString(R.string.something_wrong));
            }
        });
        findViewById(R.id.share_card).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, Utils.getAppLink(this));
            startActivity(Intent.createChooser(share, getString(R.string.account_share)));
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home id is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
