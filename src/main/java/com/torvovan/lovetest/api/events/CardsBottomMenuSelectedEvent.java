package com.torvovan.lovetest.api.events;

/**
 * A tap on an entry of the card editor's bottom menu.
 */
public class CardsBottomMenuSelectedEvent {

    public int position;

    public CardsBottomMenuSelectedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
