package com.torvovan.lovetest.viewmodel;

/**
 * Colour, typeface name (one of FontProvider's names) and size of a text layer. The size is a
 * fraction of the canvas width, kept between MIN_SIZE and MAX_SIZE.
 */
public class Font {
    public static final float MIN_SIZE = 0.02f;
    public static final float MAX_SIZE = 0.3f;

    private int color;
    private float size;
    private String typeface;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, size));
    }

    public void increaseSize(float diff) {
        setSize(size + diff);
    }

    public void decreaseSize(float diff) {
        setSize(size - diff);
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }
}
