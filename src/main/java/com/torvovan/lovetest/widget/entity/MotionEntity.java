package com.torvovan.lovetest.widget.entity;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.torvovan.lovetest.viewmodel.Layer;

/**
 * Something placed on the card (a text or a sticker) that can be moved, scaled and rotated. The
 * content is drawn in its own width x height box; the matrix scales it by getBaseScale() times the
 * layer's scale, turns it by the layer's rotation and puts its centre on the layer's place.
 */
public abstract class MotionEntity {
    public static final float MIN_SCALE = 0.2f;
    public static final float MAX_SCALE = 6f;

    protected final Layer layer;
    protected int canvasWidth;
    protected int canvasHeight;

    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] corners = new float[8];

    protected MotionEntity(Layer layer, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public Layer getLayer() {
        return layer;
    }

    /** Width of the content before scaling, in pixels. */
    public abstract int getWidth();

    /** Height of the content before scaling, in pixels. */
    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    /** Scale that gives the content its starting size on this canvas. */
    protected float getBaseScale() {
        return 1f;
    }

    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public PointF absoluteCenter() {
        return new PointF(layer.x * canvasWidth, layer.y * canvasHeight);
    }

    /** Does nothing while the canvas has no size yet. */
    public void moveCenterTo(PointF center) {
        if (canvasWidth > 0 && canvasHeight > 0) {
            layer.x = center.x / canvasWidth;
            layer.y = center.y / canvasHeight;
        }
    }

    public void moveBy(float dx, float dy) {
        PointF center = absoluteCenter();
        center.offset(dx, dy);
        moveCenterTo(center);
    }

    public void scaleBy(float factor) {
        layer.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, layer.scale * factor));
    }

    public void rotateBy(float degrees) {
        layer.rotation = (layer.rotation + degrees) % 360f;
    }

    private Matrix updateMatrix() {
        float scale = getBaseScale() * layer.scale;
        PointF center = absoluteCenter();
        matrix.setTranslate(-getWidth() / 2f, -getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(layer.rotation);
        matrix.postTranslate(center.x, center.y);
        return matrix;
    }

    /** Whether the point (in canvas pixels) falls inside the entity's turned box. */
    public boolean contains(float x, float y) {
        if (!updateMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }

    /** Draws the entity, and its box with borderPaint when that is not null. */
    public void draw(Canvas canvas, @Nullable Paint borderPaint) {
        Matrix m = updateMatrix();
        canvas.save();
        canvas.concat(m);
        drawContent(canvas);
        canvas.restore();
        if (borderPaint != null) {
            corners[0] = 0;
            corners[1] = 0;
            corners[2] = getWidth();
            corners[3] = 0;
            corners[4] = getWidth();
            corners[5] = getHeight();
            corners[6] = 0;
            corners[7] = getHeight();
            m.mapPoints(corners);
            Path path = new Path();
            path.moveTo(corners[0], corners[1]);
            path.lineTo(corners[2], corners[3]);
            path.lineTo(corners[4], corners[5]);
            path.lineTo(corners[6], corners[7]);
            path.close();
            canvas.drawPath(path, borderPaint);
        }
    }
}
