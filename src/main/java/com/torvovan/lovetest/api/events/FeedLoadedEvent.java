package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of articles.php (or categories.php): the article list, null on failure.
 */
public class FeedLoadedEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public FeedLoadedEvent(boolean success, String message, JSONArray data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public JSONArray getData() {
        return data;
    }
}
