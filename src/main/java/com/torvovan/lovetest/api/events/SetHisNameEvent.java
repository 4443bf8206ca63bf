package com.torvovan.lovetest.api.events;

/**
 * The partner's name typed by the user.
 */
public class SetHisNameEvent {

    public String name;

    public SetHisNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
