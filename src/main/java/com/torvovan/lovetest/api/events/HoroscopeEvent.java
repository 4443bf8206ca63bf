/*
 * Stores the success flag, message and horoscope array as passed, without checks, so a listener
 * tests isSuccess before reading getData.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of horoscope.php: the horoscope list, null on failure.
 */
public class HoroscopeEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public HoroscopeEvent(boolean success, String message, JSONArray data) {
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
