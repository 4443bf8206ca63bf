/*
 * Stores a success flag, message and memory array as passed; only its type differs from
 * MoreMemoriesLoadedEvent, which lets listeners tell a first page from later ones.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of memories.php for the first page, null on failure.
 */
public class MemoriesLoadedEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public MemoriesLoadedEvent(boolean success, String message, JSONArray data) {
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
