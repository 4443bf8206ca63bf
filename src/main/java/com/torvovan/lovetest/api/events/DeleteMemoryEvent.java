package com.torvovan.lovetest.api.events;

/**
 * Asks the memories list to drop the row at this index.
 */
public class DeleteMemoryEvent {

    public Integer index;

    public DeleteMemoryEvent(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }
}
