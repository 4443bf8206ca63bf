/*
 * Opens the URL from the "URL" extra in a WebView with JavaScript and DOM storage enabled. The
 * progress bar shows from each page start until that page finishes. The activity registers with
 * LoveTestApp's event bus from onCreate until onDestroy, so it receives AdInitializedEvent. When
 * it was opened from a push, it initializes MobileAds itself and sets up ads once that event
 * arrives.
 */
package com.torvovan.lovetest.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.events.AdInitializedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowserActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public WebView webView;

    /**
     * Empty until read from the extra; without the extra the activity finishes.
     */
    public String url = "";

    public static void newInstance(Context context,String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Ad loading is skipped unless premiumUser is -1, the same check the other screens use before
     * showing ads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdInitializedEvent(AdInitializedEvent event) {
        if (event.isInitialized()) {
            LoveTestApp.getAdsInstance(this).setup();

            if (LoveTestApp.premiumUser == -1) {
                LoveTestApp.getAdsInstance(this).loadAds(this, 10);
            }
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("URL")) {
            url = getIntent().getStringExtra("URL");
        } else {
            finish();
            return;
        }

        // Clears the stored web push value once the page is opened, writing only when something is
        // stored.
        if (!LoveTestApp.getWebPush(this).isEmpty()) {
            LoveTestApp.setWebPush(this,"");
        }
        setContentView(R.layout.activity_browser);
        setupToolbar();

        progressBar = findViewById(R.id.web_progress);
        webView     = findViewById(R.id.webview);

        progressBar.setVisibility(View.GONE);

        // Registered in onCreate rather than onStart, so the event is still received while the
        // activity is stopped.
        LoveTestApp.getEventBus().register(this);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed inside the page load in this WebView and drive
        // the progress bar through the client below.
        webView.setWebViewClient(new PageProgressClient());
        webView.loadUrl(url);

        // Resets the push flag after starting initialization, so only the first screen opened from
        // a push initializes MobileAds here.
        if (LoveTestApp.isLaunchedFromPush) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    LoveTestApp.getEventBus().post(new AdInitializedEvent(true));
                }
            });
            LoveTestApp.isLaunchedFromPush = false;
        }
    }

    @Override
    protected void onDestroy() {
        LoveTestApp.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class so it can reach the activity's progress bar for each page load.
     */
    public class PageProgressClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            getProgressBar(BrowserActivity.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            getProgressBar(BrowserActivity.this).setVisibility(View.GONE);
        }
    }

    public static ProgressBar getProgressBar(BrowserActivity activity) {
        return activity.progressBar;
    }
}
