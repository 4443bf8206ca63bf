/*
 * Plain carrier for a request outcome: a success flag and a message, both public fields set by the
 * constructor.
 */
package com.torvovan.lovetest.api.events;

/**
 * Result of update-memory.php.
 */
public class UpdatedMemoryEvent {

    public boolean success;
    public String message;

    public UpdatedMemoryEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
