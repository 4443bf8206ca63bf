/*
 * Holds just a success flag and a message, both public; only the flag has an accessor.
 */
package com.torvovan.lovetest.api.events;

/**
 * Result of add-memory-images.php.
 */
public class NewMemoryImageEvent {

    public boolean success;
    public String message;

    public NewMemoryImageEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
