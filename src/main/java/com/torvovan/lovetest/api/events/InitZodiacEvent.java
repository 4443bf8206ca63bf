package com.torvovan.lovetest.api.events;

/**
 * Asks the zodiac page for the birth date of player index (0 you, 1 partner) named name.
 */
public class InitZodiacEvent {

    public int index;
    public String name;

    public InitZodiacEvent(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
