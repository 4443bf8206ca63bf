package com.torvovan.lovetest.api.events;

/**
 * Posted once the ads SDK has finished initializing.
 */
public class AdInitializedEvent {

    public boolean initialized;

    public AdInitializedEvent(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
