/*
 * Plain carrier for a request outcome: a success flag, a message and a JSON object read for its
 * view count.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of read-article.php. The object holds the article's "views" count.
 */
public class ViewsEvent {

    public boolean success;
    public String message;
    public JSONObject views;

    public ViewsEvent(boolean success, String message, JSONObject views) {
        this.success = success;
        this.message = message;
        this.views = views;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Gives 0 when the object is null, and optInt also gives 0 when the key is missing or not
     * numeric.
     */
    public int getViews() {
        return views != null ? views.optInt("views") : 0;
    }
}
