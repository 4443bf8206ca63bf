package com.torvovan.lovetest.api.events;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Asks a screen to load an image into a view, from a drawable id, a URL or a Uri.
 */
public class LoadImageEvent {

    public Integer id;
    public String url;
    public Uri uri;
    public ImageView imageView;

    public LoadImageEvent(Integer id, String url, Uri uri, ImageView imageView) {
        this.id = id;
        this.url = url;
        this.uri = uri;
        this.imageView = imageView;
    }

    public Integer getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public Uri getUri() {
        return uri;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
