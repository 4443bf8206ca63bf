/*
 * Parses the URL once at construction, so a bad URL fails early with MalformedURLException. Opens
 * connections wrapped by Firebase Performance monitoring.
 */
package com.torvovan.lovetest.api.config;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class URLFactory {
    public final URL url;

    public URLFactory(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public URLConnection openConnection() throws IOException {
        // instrument returns Object, hence the cast.
        return (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
    }
}
