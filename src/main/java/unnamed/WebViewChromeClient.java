package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvovan.lovetest.WebViewActivity;

/**
 * Moves the activity's page progress bar as the page loads; ProgressWebViewClient shows and hides it.
 */
public class WebViewChromeClient extends WebChromeClient {
    public WebViewActivity activity;

    public WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.webProgress.setProgress(newProgress);
    }
}
