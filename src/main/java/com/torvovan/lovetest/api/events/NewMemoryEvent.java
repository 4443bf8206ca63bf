/*
 * Stores the reply as passed. getId reads "id" with optInt, so a null object, a missing key or a
 * non-numeric value all give 0.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of add-memory.php. The object holds the new memory's "id".
 */
public class NewMemoryEvent {

    public boolean success;
    public String message;
    public JSONObject data;

    public NewMemoryEvent(boolean success, String message, JSONObject data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getId() {
        return data != null ? data.optInt("id") : 0;
    }
}
