package com.torvovan.lovetest.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.torvovan.lovetest.api.events.FinishRotationEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The spin wheel of the couple game: one coloured slice per WheelItem, clockwise from the pointer
 * at the top. A tap turns it a few times and stops it with the target slice under the pointer,
 * then posts FinishRotationEvent(true). It does not spin again until onFinishRotation() is called.
 */
public class LuckyWheel extends View {

    private static final long SPIN_MILLIS = 3000;
    private static final int TURNS = 5;

    private final List<WheelItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();
    private int target;
    private boolean ready = true;
    // clockwise rotation of the slices, in degrees
    private float angle;

    public LuckyWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void addWheelItems(List<WheelItem> wheelItems) {
        items.addAll(wheelItems);
        invalidate();
    }

    /**
     * Index of the slice the next spin stops on.
     */
    public void setTarget(int target) {
        this.target = target;
    }

    /**
     * Lets the wheel be spun again.
     */
    public void onFinishRotation() {
        ready = true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (ready && !items.isEmpty()) {
            ready = false;
            spin();
        }
        return true;
    }

    private void spin() {
        float slice = 360f / items.size();
        // the middle of the target slice comes under the pointer
        float stop = 360f - (target + 0.5f) * slice;
        ValueAnimator animator = ValueAnimator.ofFloat(angle % 360, TURNS * 360 + stop);
        animator.setDuration(SPIN_MILLIS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                EventBus.getDefault().post(new FinishRotationEvent(true));
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        if (!items.isEmpty()) {
            float slice = 360f / items.size();
            for (int i = 0; i < items.size(); i++) {
                paint.setColor(items.get(i).getColor());
                canvas.drawArc(oval, angle - 90 + i * slice, slice, true, paint);
            }
        }

        paint.setColor(Color.DKGRAY);
        pointer.reset();
        pointer.moveTo(cx - radius / 10, cy - radius - radius / 10);
        pointer.lineTo(cx + radius / 10, cy - radius - radius / 10);
        pointer.lineTo(cx, cy - radius + radius / 8);
        pointer.close();
        canvas.drawPath(pointer, paint);
    }
}
