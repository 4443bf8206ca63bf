/*
 * A Glide listener for PictureDrawable loads that puts the target ImageView on a software layer
 * when the picture is ready and removes that layer when the load fails. Both callbacks return
 * false, so Glide still sets the drawable or its error placeholder itself.
 */
package com.torvovan.lovetest.utils;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * A PictureDrawable (SVG) is drawn only on a software layer, so the image view switches to one
 * while it shows such a picture.
 */
public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<PictureDrawable> target, boolean isFirstResource) {
        // The cast requires the request to be loaded into an ImageView target; any other Target
        // throws ClassCastException.
        ImageView view = ((ImageViewTarget<?>) target).getView();
        // Resets the layer so a reused view that showed an SVG before does not stay on a software
        // layer.
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        return false;
    }

    @Override
    public boolean onResourceReady(@NonNull PictureDrawable resource, @NonNull Object model, Target<PictureDrawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
        ImageView view = ((ImageViewTarget<?>) target).getView();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
