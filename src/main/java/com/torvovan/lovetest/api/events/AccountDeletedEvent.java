package com.torvovan.lovetest.api.events;

/**
 * Result of delete-account.php, read by the profile tab.
 */
public class AccountDeletedEvent {

    public boolean success;
    public String message;

    public AccountDeletedEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
