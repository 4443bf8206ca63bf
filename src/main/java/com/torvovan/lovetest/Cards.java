package com.torvovan.lovetest;

/**
 * Stickers of the card editor: file names under assets/stickers/ (.png and .jpg are loaded as
 * images, any other name is read as SVG).
 */
public class Cards {
    public static String[] stickerIds = {"circle.svg", "square.svg", "star.svg", "triangle.svg"};
}
