/*
 * Draws a bitmap as a movable entity whose box is the bitmap's own pixel size. getBaseScale sets
 * the starting size, and MotionEntity multiplies it by the layer's scale.
 */
package com.torvovan.lovetest.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torvovan.lovetest.viewmodel.Layer;

/**
 * A sticker: a bitmap that starts at a quarter of the canvas width (its longer side).
 */
public class ImageEntity extends MotionEntity {
    private static final float START_SIZE = 0.25f;

    private final Bitmap bitmap;
    /**
     * Bitmap filtering smooths the picture when the matrix scales or turns it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageEntity(Layer layer, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(layer, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected float getBaseScale() {
        int side = Math.max(getWidth(), getHeight());
        // Example: a 1080-pixel-wide canvas and a 600x300 bitmap give 0.25 * 1080 / 600 = 0.45, so
        // the 600 side becomes 270 pixels at layer scale 1. A zero canvas width or an empty bitmap
        // falls back to 1, which avoids a zero scale.
        return canvasWidth > 0 && side > 0 ? START_SIZE * canvasWidth / side : 1f;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
