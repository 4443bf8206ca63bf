package com.torvovan.lovetest.api.events;

/**
 * A message to show to the user.
 */
public class ErrorEvent {

    public String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
