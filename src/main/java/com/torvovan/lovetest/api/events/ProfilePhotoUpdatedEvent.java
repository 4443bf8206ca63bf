/*
 * Stores the success flag, message and user as passed, unchecked; listeners test isSuccess before
 * taking getUser as the refreshed profile.
 */
package com.torvovan.lovetest.api.events;

import com.torvovan.lovetest.model.User;

/**
 * Result of update-profile-photo.php: the updated user, null on failure.
 */
public class ProfilePhotoUpdatedEvent {

    public boolean success;
    public String message;
    public User user;

    public ProfilePhotoUpdatedEvent(boolean success, String message, User user) {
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
