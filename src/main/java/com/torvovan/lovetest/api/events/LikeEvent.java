package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of like-article.php. The object holds "likes" (count) and "liked" (1 when this uid likes
 * the article).
 */
public class LikeEvent {

    public boolean success;
    public String message;
    public JSONObject likes;

    public LikeEvent(boolean success, String message, JSONObject likes) {
        this.success = success;
        this.message = message;
        this.likes = likes;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getLikes() {
        return likes != null ? likes.optInt("likes") : 0;
    }

    public boolean isLiked() {
        return likes != null && likes.optInt("liked") == 1;
    }
}
