package com.torvovan.lovetest.api.events;

import com.torvovan.lovetest.model.User;

/**
 * Result of update-profile.php sent from the name editor: the updated user, null on failure.
 */
public class ProfileUpdatedConfirmationEvent {

    public boolean success;
    public String message;
    public User user;

    public ProfileUpdatedConfirmationEvent(boolean success, String message, User user) {
        this.success = success;
        this.message = message;
        this.user = user;
    }

    public boolean isSuccess() {
        return success;
    }

    public User getUser() {
        return user;
    }
}
