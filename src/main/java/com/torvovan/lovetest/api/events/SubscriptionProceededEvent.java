package com.torvovan.lovetest.api.events;

/**
 * Posted when a purchase has gone through.
 */
public class SubscriptionProceededEvent {

    public boolean success;

    public SubscriptionProceededEvent(boolean success) {
        this.success = success;
    }
}
