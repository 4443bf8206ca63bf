/*
 * Stores the success flag, message and user exactly as passed; nothing ties them together, so
 * check isSuccess before relying on getUser.
 */
package com.torvovan.lovetest.api.events;

import com.torvovan.lovetest.model.User;

/**
 * Result of user.php: the signed-in user, null on failure.
 */
public class ConnectedUserEvent {

    public boolean success;
    public String message;
    public User user;

    public ConnectedUserEvent(boolean success, String message, User user) {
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
