/*
 * Static helpers that show or hide a view, fading its alpha over 300 ms where animated. Each
 * starts by cancelling the view's running property animation, so the latest call takes over.
 */
package com.torvovan.lovetest.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Short show/hide animations.
 */
public class ViewAnimation {

    public static final long DURATION = 300;

    public static void hide(View view) {
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }

    public static void fadeIn(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Clearing the listener keeps an end listener left by an earlier fadeOut from hiding the
        // view when this fade ends.
        view.animate().alpha(1f).setDuration(DURATION).setListener(null);
    }

    /**
     * Fades to transparent, then takes the view out of the layout.
     */
    public static void fadeOut(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Alpha goes back to 1 so the view is opaque when it is later made visible some
                // other way.
                view.setAlpha(1f);
            }
        });
    }
}
