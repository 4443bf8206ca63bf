package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of start-game.php or custom-questions.php: the question list, null on failure.
 */
public class GameQuestionLoadedEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public GameQuestionLoadedEvent(boolean success, String message, JSONArray data) {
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
