/*
 * Stores only a success flag and a message, both public; isSuccess is the one accessor.
 */
package com.torvovan.lovetest.api.events;

/**
 * Result of delete-memory.php.
 */
public class DeletedMemoryEvent {

    public boolean success;
    public String message;

    public DeletedMemoryEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
