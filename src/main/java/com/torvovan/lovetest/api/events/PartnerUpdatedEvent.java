/*
 * Stores the success flag, message and updated user as passed. Unlike the profile and
 * profile-photo result events, it exposes getMessage, so listeners can show the reply text
 * directly.
 */
package com.torvovan.lovetest.api.events;

import com.torvovan.lovetest.model.User;

/**
 * Result of update-partner.php: the updated user, null on failure.
 */
public class PartnerUpdatedEvent {

    public boolean success;
    public String message;
    public User user;

    public PartnerUpdatedEvent(boolean success, String message, User user) {
        this.success = success;
        this.message = message;
        this.user = user;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }
}
