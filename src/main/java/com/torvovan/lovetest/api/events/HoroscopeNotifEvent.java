package com.torvovan.lovetest.api.events;

/**
 * Posted once the horoscopes of a reply have been parsed.
 */
public class HoroscopeNotifEvent {

    public boolean success;

    public HoroscopeNotifEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
