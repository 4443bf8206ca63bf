/*
 * Builds a dialog in code with an indeterminate ProgressBar and the message side by side in a
 * padded horizontal row, and shows it at the end of the constructor unless the host activity is
 * finishing.
 */
package com.torvovan.lovetest.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal "please wait" dialog with a spinner and a message. It shows itself when created;
 * callers dismiss it.
 */
public class LoadingDialog extends Dialog {

    public TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        // Back press and outside touches cannot close it; only the caller's dismiss() does.
        setCancelable(false);
        // 24dp in pixels; at density 2.0 this is 48 px, used around the row and between spinner
        // and text.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);

        // A context that is not an Activity is shown without the check; a finishing activity
        // leaves the dialog created but hidden.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) show();
    }
}
