/*
 * Plain carrier for a request outcome: a success flag, a message and a JSON array. The public
 * fields are set by the constructor, and getters expose only the flag and the array.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of specialdays.php: the special day list, null on failure.
 */
public class SpecialDaysEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public SpecialDaysEvent(boolean success, String message, JSONArray data) {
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
