package com.torvovan.lovetest.brain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel image split into equal divisions that the user turns with a finger. On release it snaps
 * to the nearest division; the division under the top of the wheel is the selected one.
 */
public class WheelMenu extends View {

    public interface WheelChangeListener {
        void onSelectionChange(int position);
    }

    private Bitmap wheelImage;
    private int divCount = 1;
    private WheelChangeListener wheelChangeListener;
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    /**
     * Clockwise rotation of the wheel in degrees, in [0, 360).
     */
    private float rotation = 0;
    private float lastTouchAngle;
    private int selectedPosition = 0;

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setWheelImage(int drawableId) {
        wheelImage = BitmapFactory.decodeResource(getResources(), drawableId);
        invalidate();
    }

    public void setDivCount(int divCount) {
        this.divCount = divCount;
        snap();
    }

    public void setWheelChangeListener(WheelChangeListener listener) {
        wheelChangeListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private float divAngle() {
        return 360f / divCount;
    }

    /**
     * Angle of a touch point around the centre, clockwise from the top, in degrees.
     */
    private float touchAngle(MotionEvent event) {
        double dx = event.getX() - getWidth() / 2f;
        double dy = event.getY() - getHeight() / 2f;
        return (float) Math.toDegrees(Math.atan2(dx, -dy));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = touchAngle(event);
                setRotationAngle(rotation + angle - lastTouchAngle);
                lastTouchAngle = angle;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snap();
                return true;
        }
        return false;
    }

    private void snap() {
        setRotationAngle(Math.round(rotation / divAngle()) * divAngle());
    }

    private void setRotationAngle(float angle) {
        rotation = ((angle % 360) + 360) % 360;
        // Division i sits at i * divAngle clockwise on the image, so it is at the top once the
        // wheel has turned back by that much.
        int position = Math.round((360 - rotation) / divAngle()) % divCount;
        if (position != selectedPosition) {
            selectedPosition = position;
            if (wheelChangeListener != null) {
                wheelChangeListener.onSelectionChange(position);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        imageRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        if (wheelImage != null) {
            canvas.drawBitmap(wheelImage, null, imageRect, imagePaint);
        }
        // division borders, half a division either side of each division's centre
        for (int i = 0; i < divCount; i++) {
            double a = Math.toRadians((i + 0.5) * divAngle());
            canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * size / 2, cy - (float) Math.cos(a) * size / 2, linePaint);
        }
        canvas.restore();
    }
}
