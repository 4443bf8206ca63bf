package com.torvovan.lovetest.api.events;

/**
 * Posted when the purchase state has been synced.
 */
public class SubscriptionSyncedEvent {

    public boolean success;

    public SubscriptionSyncedEvent(boolean success) {
        this.success = success;
    }
}
