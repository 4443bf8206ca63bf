/*
 * Working replacement for TourGuide of the TourGuide library (tourguide.tourguide; not served by
 * the registry, so written here from its callers). playOn lays a layer over the activity's content:
 * the Overlay's dim colour with a hole around the target, the Pointer's dot on the target's
 * centre and the ToolTip box beside it. Technique.CLICK: the target stays touchable through the
 * hole. cleanUp removes the layer.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Setters fill in the tour, then playOn adds one Layer over the activity's content view. The Layer
 * lays itself out again whenever the target's layout changes, placing the tooltip by its gravity
 * and keeping it 8dp inside the layer. A new playOn first removes any earlier layer, and cleanUp
 * also detaches the layout listener from the target.
 */
public class TourGuide {

    public enum Technique {
        CLICK
    }

    private final Activity activity;
    private Pointer pointer;
    private ToolTip toolTip;
    private Overlay overlay;
    private Layer layer;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /** CLICK is the only technique: the user goes on by touching the target. */
    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * The ToolTip, Overlay and Pointer must be set before this. The layer reads all three without
     * a null check, so an unset tooltip throws in the Layer constructor, and an unset overlay or
     * pointer throws in onDraw.
     */
    public TourGuide playOn(View target) {
        cleanUp();
        ViewGroup content = activity.findViewById(android.R.id.content);
        layer = new Layer(target);
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void cleanUp() {
        if (layer != null) {
            layer.target.removeOnLayoutChangeListener(layer);
            if (layer.getParent() != null) {
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
            layer = null;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /** The layer over the content: draws overlay and pointer, lays the tooltip out. */
    private final class Layer extends FrameLayout implements View.OnLayoutChangeListener {

        final View target;
        private final RectF hole = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final View box;

        Layer(View target) {
            super(activity);
            this.target = target;
            setWillNotDraw(false);
            target.addOnLayoutChangeListener(this);
            box = makeBox(toolTip);
            addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        private View makeBox(ToolTip tip) {
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(dp(12), dp(8), dp(12), dp(8));
            box.setBackgroundColor(tip.backgroundColor);
            if (tip.shadow) {
                box.setElevation(dp(6));
            }
            TextView title = new TextView(activity);
            title.setText(tip.title);
            title.setTextColor(tip.textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            TextView description = new TextView(activity);
            description.setText(tip.description);
            description.setTextColor(tip.textColor);
            box.addView(title);
            box.addView(description);
            return box;
        }

        /** The target's bounds in this layer, with a margin. */
        private void findHole() {
            int[] targetAt = new int[2];
            int[] layerAt = new int[2];
            target.getLocationInWindow(targetAt);
            getLocationInWindow(layerAt);
            float left = targetAt[0] - layerAt[0];
            float top = targetAt[1] - layerAt[1];
            hole.set(left, top, left + target.getWidth(), top + target.getHeight());
            hole.inset(-dp(6), -dp(6));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int maxWidth = Math.max(0, getMeasuredWidth() - 2 * dp(16));
            box.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            findHole();
            int w = box.getMeasuredWidth();
            int h = box.getMeasuredHeight();
            int gap = dp(8);
            int gravity = toolTip.gravity;
            int x;
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.RIGHT:
                    x = (int) hole.centerX();
                    break;
                case Gravity.LEFT:
                    x = (int) hole.centerX() - w;
                    break;
                default:
                    x = (int) hole.centerX() - w / 2;
            }
            int y;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    y = (int) hole.top - gap - h;
                    break;
                case Gravity.BOTTOM:
                    y = (int) hole.bottom + gap;
                    break;
                default:
                    y = (int) hole.centerY() - h / 2;
            }
            x = Math.max(gap, Math.min(x, getWidth() - gap - w));
            y = Math.max(gap, Math.min(y, getHeight() - gap - h));
            box.layout(x, y, x + w, y + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRoundRect(hole, dp(8), dp(8), Path.Direction.CW);
            paint.setColor(overlay.color);
            canvas.drawPath(path, paint);
            paint.setColor(pointer.color);
            paint.setAlpha(120);
            canvas.drawCircle(hole.centerX(), hole.centerY(), dp(18), paint);
            paint.setAlpha(255);
            canvas.drawCircle(hole.centerX(), hole.centerY(), dp(10), paint);
        }

        /** Touches in the hole go through to the target; others stop here. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return !hole.contains(event.getX(), event.getY());
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            requestLayout();
            invalidate();
        }
    }
}
