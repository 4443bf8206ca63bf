package com.torvovan.lovetest.api.events;

import android.widget.ImageView;

/**
 * Asks a screen to save the image shown in a view as <prefix>.png.
 */
public class SaveImageEvent {

    public ImageView imageView;
    public String prefix;

    public SaveImageEvent(ImageView imageView, String prefix) {
        this.imageView = imageView;
        this.prefix = prefix;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getPrefix() {
        return prefix;
    }
}
