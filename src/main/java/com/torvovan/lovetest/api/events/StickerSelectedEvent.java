package com.torvovan.lovetest.api.events;

/**
 * The name of the sticker picked in the card editor.
 */
public class StickerSelectedEvent {

    public String id;

    public StickerSelectedEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
