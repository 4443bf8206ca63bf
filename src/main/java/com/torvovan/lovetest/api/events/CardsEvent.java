package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of cards.php: one page of love cards, null on failure.
 */
public class CardsEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public CardsEvent(boolean success, String message, JSONArray data) {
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
