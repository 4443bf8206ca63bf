/*
 * One event type serves all three account calls, so a listener cannot tell which call produced it.
 * It checks isSuccess, then reads getUser or getMessage.
 */
package com.torvovan.lovetest.api.events;

import com.torvovan.lovetest.model.User;

/**
 * Result of login, register or finish-registration: the user, null on failure.
 */
public class SignedInEvent {

    public boolean success;
    public String message;
    public User user;

    public SignedInEvent(boolean success, String message, User user) {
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
