package com.torvovan.lovetest.api.events;

import org.json.JSONObject;

/**
 * Result of dailyhoroscope.php or horoscopeby-id.php: one horoscope object, null on failure.
 */
public class DailyHoroscopeEvent {

    public boolean success;
    public String message;
    public JSONObject data;

    public DailyHoroscopeEvent(boolean success, String message, JSONObject data) {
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
