package com.torvovan.lovetest.viewmodel;

/**
 * A card background chosen in the card panel: a drawable resource id, or -1 with the path (or URL)
 * of an image.
 */
public class CardInput {
    private int id = -1;
    private String path;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
