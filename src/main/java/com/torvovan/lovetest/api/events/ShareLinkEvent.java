/*
 * Pairs a success flag with the built link; the link is stored as passed, with nothing tying it to
 * the flag.
 */
package com.torvovan.lovetest.api.events;

/**
 * Result of building a share link.
 */
public class ShareLinkEvent {

    public boolean success;
    public String link;

    public ShareLinkEvent(boolean success, String link) {
        this.success = success;
        this.link = link;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getLink() {
        return link;
    }
}
