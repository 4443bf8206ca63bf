/*
 * Working replacement for ProgressWheel of the ProgressWheel library
 * (com.todddavies.components.progressbar; not served by the registry, so written here from its
 * callers): a ring with a bar (an arc of setBarLength degrees, starting at the top). spin() sets
 * the bar turning round the ring until stopSpinning(), which puts it back at the top, so that it
 * reads as a progress arc.
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ProgressWheel extends View {

    private static final long FRAME_MS = 16;
    private static final float DEGREES_PER_FRAME = 6;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int barLength = 60;
    private float startAngle = -90;
    private boolean spinning;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (spinning) {
                startAngle = (startAngle + DEGREES_PER_FRAME) % 360;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.rgb(0xE7, 0x4C, 0x3C));
    }

    /** The bar's length in degrees (0 to 360). */
    public void setBarLength(int barLength) {
        this.barLength = barLength;
        invalidate();
    }

    public void spin() {
        if (!spinning) {
            spinning = true;
            post(turn);
        }
    }

    public void stopSpinning() {
        spinning = false;
        removeCallbacks(turn);
        startAngle = -90;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth() / 2 + getPaddingLeft();
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, startAngle, barLength, false, barPaint);
    }
}
