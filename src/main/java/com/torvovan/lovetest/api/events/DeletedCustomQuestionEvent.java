/*
 * Keeps a success flag, message and reply object as given; only the flag has a getter, so message
 * and data are read through the public fields.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of delete-custom-question.php.
 */
public class DeletedCustomQuestionEvent {

    public boolean success;
    public String message;
    public JSONObject data;

    public DeletedCustomQuestionEvent(boolean success, String message, JSONObject data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }
}
