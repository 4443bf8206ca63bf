package com.torvovan.lovetest.api.events;

/**
 * The memories order picked: true for most recent first.
 */
public class MemoriesSortEvent {

    public boolean fromRecent;

    public MemoriesSortEvent(boolean fromRecent) {
        this.fromRecent = fromRecent;
    }

    public boolean isFromRecent() {
        return fromRecent;
    }
}
