package com.torvovan.lovetest.api.events;

/**
 * Posted when the memory media picker changes.
 */
public class MediaContainerEvent {

    public int type;

    public MediaContainerEvent(int type) {
        this.type = type;
    }
}
