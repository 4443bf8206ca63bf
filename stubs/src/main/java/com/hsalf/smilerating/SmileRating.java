/*
 * Working replacement for SmileRating of the SmileRating library (com.hsalf.smilerating; not
 * served by the registry, so written here from its callers): a row of five faces, from sad (0) to
 * happy (4), each with its name below. Touching a face selects it; getSelectedSmile() gives its
 * index, or -1 while none is selected.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {

    private static final int COUNT = 5;
    private static final int FACE = Color.rgb(0xF2, 0xC2, 0x2E);
    private static final int FACE_IDLE = Color.rgb(0xC8, 0xC8, 0xC8);
    private static final int INK = Color.rgb(0x33, 0x33, 0x33);

    private final String[] names = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mouth = new RectF();
    private int selected = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNameForSmile(int smile, String name) {
        names[smile] = name;
        invalidate();
    }

    /** The selected face, 0 (sad) to 4 (happy), or -1 when none is selected. */
    public int getSelectedSmile() {
        return selected;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) dp(300), widthMeasureSpec);
        int height = resolveSize((int) dp(84), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) COUNT;
        float radius = Math.min(cell * 0.4f, getHeight() * 0.3f);
        float cy = radius + dp(4);
        for (int i = 0; i < COUNT; i++) {
            float cx = cell * i + cell / 2;
            float r = i == selected ? radius : radius * 0.8f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? FACE : FACE_IDLE);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(INK);
            canvas.drawCircle(cx - r * 0.35f, cy - r * 0.25f, r * 0.1f, paint);
            canvas.drawCircle(cx + r * 0.35f, cy - r * 0.25f, r * 0.1f, paint);
            // The mouth bends from a frown (0) through a straight line (2) to a smile (4).
            float bend = (i - 2) / 2f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r * 0.1f);
            if (bend == 0) {
                canvas.drawLine(cx - r * 0.4f, cy + r * 0.35f, cx + r * 0.4f, cy + r * 0.35f, paint);
            } else {
                float depth = r * 0.3f * Math.abs(bend);
                float top = bend > 0 ? cy + r * 0.35f - depth : cy + r * 0.35f;
                mouth.set(cx - r * 0.45f, top, cx + r * 0.45f, top + 2 * depth);
                canvas.drawArc(mouth, bend > 0 ? 0 : 180, 180, false, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(12));
            paint.setFakeBoldText(i == selected);
            canvas.drawText(names[i], cx, cy + radius + dp(18), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / (getWidth() / (float) COUNT));
            selected = Math.max(0, Math.min(COUNT - 1, index));
            invalidate();
        }
        return true;
    }
}
