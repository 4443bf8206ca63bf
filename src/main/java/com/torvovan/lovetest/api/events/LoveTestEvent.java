/*
 * Stores the success flag, message and result object as passed; a listener checks isSuccess before
 * reading the result through getData.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of lovetest.php: "score" and "love_message", null on failure.
 */
public class LoveTestEvent {

    public boolean success;
    public String message;
    public JSONObject data;

    public LoveTestEvent(boolean success, String message, JSONObject data) {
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
