/*
 * Puts a row of editor buttons (close, text, delete, share) at the end of a Toolbar and turns
 * their clicks into StickerToolbarListener calls. The row is inflated from sticker_toolbar once,
 * in the constructor, and one shared click handler picks the listener method by the clicked view's
 * id. The selection setters only show or hide the delete button.
 */
package com.torvovan.lovetest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.torvovan.lovetest.R;

/**
 * Toolbar of the card editor with its own buttons at the end (layout sticker_toolbar): close,
 * add a text, delete the selected entity (shown only while one is selected) and share.
 */
public class StickerToolbarDefault extends Toolbar {

    public interface StickerToolbarListener {
        void onCloseSelected();

        void onSaveSelected();

        void onDeleteSelected();

        void onTextSelected(boolean isNew);

        void onStickerSelected(boolean isNew);
    }

    private StickerToolbarListener listener;
    private final View deleteButton;

    public StickerToolbarDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is false so that the row can be added next with Toolbar.LayoutParams whose
        // Gravity.END places it at the toolbar's end side.
        View buttons = LayoutInflater.from(context).inflate(R.layout.sticker_toolbar, this, false);
        addView(buttons, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        // Kept so the selection setters can change its visibility without looking it up each time.
        deleteButton = buttons.findViewById(R.id.toolbar_delete);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before setListener, or after it was given null, do nothing.
                if (listener == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.toolbar_close) {
                    listener.onCloseSelected();
                } else if (id == R.id.toolbar_text) {
                    listener.onTextSelected(true);
                } else if (id == R.id.toolbar_delete) {
                    listener.onDeleteSelected();
                } else if (id == R.id.toolbar_share) {
                    // The share button reports through onSaveSelected.
                    listener.onSaveSelected();
                }
            }
        };
        // Each id must exist in sticker_toolbar; otherwise findViewById returns null and this loop
        // throws a NullPointerException.
        for (int id : new int[]{R.id.toolbar_close, R.id.toolbar_text, R.id.toolbar_delete, R.id.toolbar_share}) {
            buttons.findViewById(id).setOnClickListener(click);
        }
    }

    public void setListener(StickerToolbarListener listener) {
        this.listener = listener;
    }

    public void setToolColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * GONE, unlike INVISIBLE, frees the button's space, so the other buttons close up.
     */
    public void setNoneSelected() {
        deleteButton.setVisibility(GONE);
    }

    public void setTextSelected(boolean selected) {
        deleteButton.setVisibility(selected ? VISIBLE : GONE);
    }

    public void setStickerSelected(boolean selected) {
        deleteButton.setVisibility(selected ? VISIBLE : GONE);
    }
}
