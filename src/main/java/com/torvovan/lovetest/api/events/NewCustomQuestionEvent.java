/*
 * Keeps a success flag, message and reply object as given; only the flag has a getter, so the
 * other two are public fields.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of add-custom-question.php.
 */
public class NewCustomQuestionEvent {

    public boolean success;
    public String message;
    public JSONObject data;

    public NewCustomQuestionEvent(boolean success, String message, JSONObject data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }
}
