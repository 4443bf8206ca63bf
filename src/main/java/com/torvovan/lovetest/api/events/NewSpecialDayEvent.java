/*
 * Keeps a success flag, message and reply object as given; only isSuccess is exposed, so the
 * others are read as fields.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of add-specialday.php.
 */
public class NewSpecialDayEvent {

    public boolean success;
    public String message;
    public JSONObject data;

    public NewSpecialDayEvent(boolean success, String message, JSONObject data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }
}
