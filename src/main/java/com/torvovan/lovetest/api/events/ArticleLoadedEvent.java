/*
 * Holds a success flag, a message and the article object; the constructor stores them unchecked,
 * so a reader tests isSuccess before using getData.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of article.php: one article object, null on failure.
 */
public class ArticleLoadedEvent {

    public boolean success;
    public String message;
    public JSONObject data;

    public ArticleLoadedEvent(boolean success, String message, JSONObject data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public JSONObject getData() {
        return data;
    }
}
