/*
 * Carries the name string as passed, with no trimming or null check.
 */
package com.torvovan.lovetest.api.events;

/**
 * The user's own name.
 */
public class SetYourNameEvent {

    public String name;

    public SetYourNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
