/*
 * Same shape as MemoriesLoadedEvent; the separate type lets a listener append this page instead of
 * replacing the list already shown.
 */
package com.torvovan.lovetest.api.events;

import org.json.JSONArray;

/**
 * Result of memories.php for a later page, null on failure.
 */
public class MoreMemoriesLoadedEvent {

    public boolean success;
    public String message;
    public JSONArray data;

    public MoreMemoriesLoadedEvent(boolean success, String message, JSONArray data) {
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
