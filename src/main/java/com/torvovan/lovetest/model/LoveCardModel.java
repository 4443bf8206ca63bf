package com.torvovan.lovetest.model;

import java.io.Serializable;

/**
 * A love card: background image URL, text colour ("#RRGGBB") and message. Placeholder rows of the
 * card lists carry only their view type.
 */
public class LoveCardModel implements Serializable {
    private String id;
    private String image;
    private String textColor;
    private String message;
    private int viewType;

    public LoveCardModel(String id, String image, String textColor, String message, int viewType) {
        this.id = id;
        this.image = image;
        this.textColor = textColor;
        this.message = message;
        this.viewType = viewType;
    }

    public LoveCardModel(int viewType) {
        this.viewType = viewType;
    }

    public String getImage() {
        return image;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getMessage() {
        return message;
    }

    public int getViewType() {
        return viewType;
    }
}
