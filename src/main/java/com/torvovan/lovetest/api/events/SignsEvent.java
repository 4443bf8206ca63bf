/*
 * Stores the success flag, message and sign array as passed, without checks; a listener tests
 * isSuccess before reading getData.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of signs.php: the sign list, null on failure.
 */
public class SignsEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public SignsEvent(boolean success, String message, JSONArray data) {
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
