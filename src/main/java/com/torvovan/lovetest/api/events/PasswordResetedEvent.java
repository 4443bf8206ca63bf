/*
 * Carries only the success flag; no message or data come back with it.
 */
package com.torvovan.lovetest.api.events;

/**
 * Result of reset-password.php.
 */
public class PasswordResetedEvent {

    public boolean success;

    public PasswordResetedEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
