/*
 * Part of the ad stand-ins (Google Mobile Ads in com.google.android.gms.ads and AppLovin in
 * com.applovin.*; no ad server is reachable here), shared by both: the plain placeholders that
 * take the place of ads on screen. Not a class of any outside library.
 */
package com.torvovan.stubs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdPlaceholder {

    private AdPlaceholder() {
    }

    /** A grey box with the word "Ad", heightDp high. */
    public static TextView box(Context context, int heightDp) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.DKGRAY);
        box.setBackgroundColor(Color.LTGRAY);
        box.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                context.getResources().getDisplayMetrics()));
        return box;
    }

    /**
     * A full-screen dialog with the word "Ad"; a tap or Back closes it, then onClosed runs (when
     * not null).
     */
    public static void showFullScreen(Context context, final Runnable onClosed) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView content = box(context, 0);
        content.setText("Ad\n\n(tap to close)");
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
        dialog.show();
    }
}
