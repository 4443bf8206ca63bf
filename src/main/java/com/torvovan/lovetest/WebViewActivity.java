/*
 * Shows the page named by the launching intent's "url" extra in a WebView with JavaScript turned
 * off, under a toolbar whose home button goes back. onCreate sets the layout first, because
 * setupToolbar and setupWebView both look up views in it. The private client ties page loading to
 * two progress bars: the determinate bar is reset to 0 when a page starts, and at page finish it
 * is set to 100 and both bars are passed to ViewAnimation.hide.
 */
package com.torvovan.lovetest;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torvovan.lovetest.utils.ViewAnimation;

import unnamed.WebViewChromeClient;

public class WebViewActivity extends AppCompatActivity {
    public WebView webView;
    public ProgressBar webProgress;
    public ProgressBar indeterminateProgress;
    public Toolbar toolbar;

    public final void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar();
        setupWebView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) arrow acts like the system back key, and the item still goes on to the
        // superclass afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void setupWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webProgress = (ProgressBar) findViewById(R.id.pb_web_progress);
        indeterminateProgress = (ProgressBar) findViewById(R.id.pb_progress_indeterminate);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebViewClient(new ProgressWebViewClient());
        // The chrome client receives this activity, so it can reach the public progress bar
        // fields.
        webView.setWebChromeClient(new WebViewChromeClient(this));
    }

    /**
     * Progress is shown for every page load in this WebView, including links followed inside it.
     */
    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webProgress.setVisibility(View.VISIBLE);
            webProgress.setProgress(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webProgress.setProgress(100);
            ViewAnimation.hide(webProgress);
            ViewAnimation.hide(indeterminateProgress);
        }
    }
}
