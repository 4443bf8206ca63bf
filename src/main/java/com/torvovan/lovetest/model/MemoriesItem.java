/*
 * Wraps one entry of a memories list with an index and a kind that marks it as a memory, an ad or
 * a progress entry.
 */
package com.torvovan.lovetest.model;

import java.io.Serializable;

public class MemoriesItem implements Serializable {

    public enum MemoryItemType{
        Memory,
        Ad,
        Progress
    }

    /**
     * The no-arg constructor leaves index at 0 and memory and type null until the setters run.
     */
    private int index;
    private MemoryModel memory;
    private MemoryItemType type;
    public MemoriesItem() {
    }

    public MemoriesItem(int index, MemoryModel memory, MemoryItemType type) {
        this.index = index;
        this.memory = memory;
        this.type = type;
    }

    public int getIndex() { return index; }

    public MemoryModel getMemory() { return memory; }

    public MemoryItemType getType() { return type; }

    public void setIndex(int index) { this.index = index; }

    public void setMemory(MemoryModel memory) { this.memory = memory; }

    public void setType(MemoryItemType type) { this.type = type; }
}
