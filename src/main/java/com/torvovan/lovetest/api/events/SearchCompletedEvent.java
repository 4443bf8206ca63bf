package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of search-articles.php or bookmarked-articles.php: the article list, null on failure.
 */
public class SearchCompletedEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public SearchCompletedEvent(boolean success, String message, JSONArray data) {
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
