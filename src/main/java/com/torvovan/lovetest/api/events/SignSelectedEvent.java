package com.torvovan.lovetest.api.events;

/**
 * The zodiac sign picked, 0 (Aquarius) to 11 (Capricorn).
 */
public class SignSelectedEvent {

    public int sign;

    public SignSelectedEvent(int sign) {
        this.sign = sign;
    }

    public int getSign() {
        return sign;
    }
}
