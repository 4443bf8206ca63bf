/*
 * Carries only the picked position, stored as given with no range check.
 */
package com.torvovan.lovetest.api.events;

/**
 * The game level picked.
 */
public class ModeSelectionEvent {

    public int position;

    public ModeSelectionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
