/*
 * Plain carrier for a request outcome: a success flag, a message and an image URL string. The
 * public fields are filled by the constructor, and getters expose only the flag and the URL.
 */
package com.torvovan.lovetest.api.events;

/**
 * Result of together-since-bg.php: the background image URL.
 */
public class TogetherBgEvent {

    public boolean success;
    public String message;
    public String backgroundUrl;

    public TogetherBgEvent(boolean success, String message, String backgroundUrl) {
        this.success = success;
        this.message = message;
        this.backgroundUrl = backgroundUrl;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }
}
