/*
 * Draws three dots whose sizes follow a phase that a ValueAnimator sweeps linearly from 0 to 3
 * every 1200 ms, repeating without end. The animator is created and started when the view is
 * attached to a window and cancelled when it is detached, so it only runs while attached. Each
 * update stores the phase and calls invalidate, and onDraw turns the phase into radii.
 */
package com.torvovan.lovetest.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three dots in a row; each grows and shrinks in turn while the view is shown.
 */
public class ViewLoadingDotsGrow extends View {

    public static final int DOTS = 3;
    public static final long CYCLE_MS = 1200;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;
    /**
     * Position in the cycle, 0..DOTS: dot i is largest at phase i + 0.5.
     */
    public float phase;

    public ViewLoadingDotsGrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(233, 30, 99));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 60 x 20 dp; resolveSize keeps an exact size from the parent and caps this at an
        // at-most limit.
        setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
                resolveSize((int) (20 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into three equal cells with one dot centred in each; the largest
        // radius is half the smaller of cell width and view height.
        float cell = getWidth() / (float) DOTS;
        float maxRadius = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < DOTS; i++) {
            // Example at phase 1.5: dot 1 has distance 0, grow 1 and full radius; dots 0 and 2
            // have distance 1, grow 0 and 40% radius. At phase 0, dot 0 has distance 0.5 and
            // radius 0.7 of the maximum.
            float distance = Math.abs(phase - (i + 0.5f));
            float grow = Math.max(0f, 1f - distance);
            float radius = maxRadius * (0.4f + 0.6f * grow);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator on each attach, so a view that is reattached starts its cycle again.
        animator = ValueAnimator.ofFloat(0f, DOTS);
        animator.setDuration(CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator left running would keep calling invalidate on a view no longer
        // attached.
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
