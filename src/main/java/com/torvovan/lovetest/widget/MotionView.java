/*
 * Holds an ordered list of MotionEntity objects drawn over the FrameLayout and at most one
 * selected entity, which is drawn with the dashed selection paint. onTouchEvent turns pointer
 * events into changes of the selected entity through its moveBy, scaleBy and rotateBy methods, and
 * every change of selection goes through select(), which redraws and notifies the callback. Saving
 * flattens each entity into a Bundle inside SavedState; restoring rebuilds TextEntity or
 * ImageEntity objects from those bundles and reselects by index. The same SavedState serves the
 * system's instance state and callers of saveState and restoreState.
 */
package com.torvovan.lovetest.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvovan.lovetest.utils.FontProvider;
import com.torvovan.lovetest.viewmodel.Font;
import com.torvovan.lovetest.viewmodel.Layer;
import com.torvovan.lovetest.viewmodel.TextLayer;
import com.torvovan.lovetest.widget.entity.ImageEntity;
import com.torvovan.lovetest.widget.entity.MotionEntity;
import com.torvovan.lovetest.widget.entity.TextEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The card's layer of texts and stickers, drawn in the order they were added (the last one
 * touched on top). Touch: a tap selects the entity under the finger (or clears the selection on
 * empty space), one finger drags the selected entity, two fingers scale, turn and drag it, a
 * double tap on a text reports onEntityDoubleTap. The entities are saved with the view's state.
 */
public class MotionView extends FrameLayout {

    /**
     * A single listener; onEntitySelected also receives null whenever the selection is cleared.
     */
    public interface MotionViewCallback {
        void onEntitySelected(@Nullable MotionEntity entity);

        void onEntityDoubleTap(@NonNull MotionEntity entity);
    }

    /**
     * List order is draw order, so the last element is drawn on top.
     */
    private final List<MotionEntity> entities = new ArrayList<>();
    @Nullable
    private MotionEntity selectedEntity;
    @Nullable
    private MotionViewCallback motionViewCallback;
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixels one finger must travel before a drag starts, so the small wobble of a tap is not
     * taken as a move.
     */
    private final int touchSlop;
    /**
     * down* is where the gesture began and is only used for the slop test; last* is the previous
     * point, and drags move by the difference from it. moved turns true after a real drag or any
     * second finger and stops the lift from counting as a tap.
     */
    private float downX, downY, lastX, lastY;
    private boolean moved;
    // two-finger state; lastSpan < 0 means "take the next move as the start"
    private float lastSpan = -1f, lastAngle, lastMidX, lastMidY;
    @Nullable
    private MotionEntity lastTapEntity;
    private long lastTapTime;

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the entities would never be drawn.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        selectionPaint.setStyle(Paint.Style.STROKE);
        // 2dp stroke with a black shadow so the white outline shows on light and dark cards;
        // dashes are 12 px on, 8 px off.
        selectionPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0f));
    }

    public void setMotionViewCallback(@Nullable MotionViewCallback callback) {
        this.motionViewCallback = callback;
    }

    @Nullable
    public MotionEntity getSelectedEntity() {
        return selectedEntity;
    }

    /** Puts the entity in the middle of the canvas, on top, and selects it. */
    public void addEntityAndPosition(@NonNull MotionEntity entity) {
        // Centre given as fractions, so the entity starts in the middle whatever the canvas size.
        entity.getLayer().x = 0.5f;
        entity.getLayer().y = 0.5f;
        entities.add(entity);
        select(entity);
    }

    public void unselectEntity() {
        // Only when something is selected, so the callback is not told about a null selection
        // again and again.
        if (selectedEntity != null) {
            select(null);
        }
    }

    public void deletedSelectedEntity() {
        if (selectedEntity != null) {
            // The entity leaves the list and is no longer drawn or hit-tested.
            entities.remove(selectedEntity);
            select(null);
        }
    }

    private void select(@Nullable MotionEntity entity) {
        selectedEntity = entity;
        invalidate();
        if (motionViewCallback != null) {
            motionViewCallback.onEntitySelected(entity);
        }
    }

    @Nullable
    private MotionEntity findEntityAt(float x, float y) {
        // Searches from the top of the drawing order, so where entities overlap the one drawn on
        // top wins.
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i).contains(x, y)) {
                return entities.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes the new size to every entity, so their fractional positions map to the new
        // pixels.
        for (MotionEntity entity : entities) {
            entity.setCanvasSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MotionEntity entity : entities) {
            // Only the selected entity gets a non-null paint.
            entity.draw(canvas, entity == selectedEntity ? selectionPaint : null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                // Empty space gives null, which clears the selection below.
                MotionEntity touched = findEntityAt(downX, downY);
                if (touched != null) {
                    // the touched entity comes to the top
                    entities.remove(touched);
                    entities.add(touched);
                }
                // select() runs only on a change, so touching the selected entity again neither
                // redraws nor notifies.
                if (touched != selectedEntity) {
                    select(touched);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger marks the gesture as moved, so lifting it is never a tap, and
                // resetting lastSpan makes the next pinch step start fresh instead of jumping from
                // a stale span.
                moved = true;
                lastSpan = -1f;
                // The pointer count still includes the finger being lifted, so 2 means one finger
                // remains; if index 0 lifts, index 1 stays.
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
                    // one finger stays: the drag goes on from where it is
                    int stays = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(stays);
                    lastY = event.getY(stays);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves with nothing selected are ignored, so dragging on empty space does
                // nothing.
                if (selectedEntity != null) {
                    if (event.getPointerCount() >= 2) {
                        pinch(event);
                    } else {
                        drag(event);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is a lift with no drag past the slop and no second finger during the
                // gesture.
                if (!moved && selectedEntity != null) {
                    tapped(selectedEntity, event.getEventTime());
                }
                return true;
            default:
                return true;
        }
    }

    private void drag(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // The slop test applies only until the drag starts. Example with slop 16 px: a finger 10
        // px from the down point moves nothing; at 20 px the entity moves the full 20 px, because
        // last* still holds the down point.
        if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
            return;
        }
        moved = true;
        selectedEntity.moveBy(x - lastX, y - lastY);
        lastX = x;
        lastY = y;
        invalidate();
    }

    private void pinch(MotionEvent event) {
        // Only pointers 0 and 1 count; a third finger is ignored.
        float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
        float span = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float midX = (event.getX(0) + event.getX(1)) / 2f, midY = (event.getY(0) + event.getY(1)) / 2f;
        // The first step after a reset only records values, and a zero span is skipped to avoid
        // dividing by zero. Example: span 200 to 240 scales by 1.2, and angle 10 to 25 degrees
        // turns by 15.
        if (lastSpan > 0f && span > 0f) {
            selectedEntity.scaleBy(span / lastSpan);
            selectedEntity.rotateBy(angle - lastAngle);
            selectedEntity.moveBy(midX - lastMidX, midY - lastMidY);
            invalidate();
        }
        lastSpan = span;
        lastAngle = angle;
        lastMidX = midX;
        lastMidY = midY;
    }

    private void tapped(MotionEntity entity, long time) {
        // Both taps must hit the same entity, and the timeout is measured between the two lift
        // times.
        if (entity == lastTapEntity && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            // Cleared so a third tap starts a new pair instead of making another double tap.
            lastTapEntity = null;
            // Double taps on non-text entities are used up but not reported.
            if (entity instanceof TextEntity && motionViewCallback != null) {
                motionViewCallback.onEntityDoubleTap(entity);
            }
        } else {
            lastTapEntity = entity;
            lastTapTime = time;
        }
    }

    /** The entities as they are now, apart from the view's own state. */
    public SavedState saveState() {
        // An empty super state, since this state is not for the view hierarchy.
        return new SavedState(BaseSavedState.EMPTY_STATE, entities, selectedEntity);
    }

    /** Puts back the entities of a saved state and its selection. Null leaves the view as it is. */
    public void restoreState(@Nullable SavedState state) {
        if (state == null) {
            return;
        }
        // Existing entities are replaced, not merged.
        entities.clear();
        // A new FontProvider per restore, so typefaces are loaded from assets again.
        FontProvider fontProvider = new FontProvider(getContext(), getResources());
        for (Bundle b : state.entities) {
            MotionEntity entity;
            // SavedState writes "text" for every TextEntity, an empty string when the text is
            // null, so this key alone tells the kinds apart.
            if (b.containsKey("text")) {
                TextLayer layer = new TextLayer();
                Font font = new Font();
                font.setColor(b.getInt("color"));
                font.setSize(b.getFloat("size"));
                font.setTypeface(b.getString("typeface"));
                layer.setFont(font);
                layer.setText(b.getString("text"));
                readLayer(b, layer);
                // Before layout the width and height can be 0; onSizeChanged later passes the real
                // size to each entity.
                entity = new TextEntity(layer, getWidth(), getHeight(), fontProvider);
            } else {
                Layer layer = new Layer();
                readLayer(b, layer);
                entity = new ImageEntity(layer, (Bitmap) b.getParcelable("bitmap"), getWidth(), getHeight());
            }
            entities.add(entity);
        }
        // Index -1, stored when nothing was selected, or any index outside the list gives no
        // selection; the callback is notified either way.
        select(state.selected >= 0 && state.selected < entities.size() ? entities.get(state.selected) : null);
    }

    private static void readLayer(Bundle b, Layer layer) {
        layer.x = b.getFloat("x");
        layer.y = b.getFloat("y");
        layer.scale = b.getFloat("scale");
        layer.rotation = b.getFloat("rotation");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The FrameLayout's own state travels inside, so its restore still works.
        return new SavedState(super.onSaveInstanceState(), entities, selectedEntity);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable goes to super unchanged.
        if (state instanceof SavedState) {
            super.onRestoreInstanceState(((SavedState) state).getSuperState());
            restoreState((SavedState) state);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * The entities of a MotionView, one Bundle each: the layer's place, scale and rotation, and
     * either the text with its font or the sticker's bitmap; and the index of the selected one.
     */
    public static class SavedState extends BaseSavedState {
        /**
         * One Bundle per entity, in drawing order, so the saved selected index refers to this
         * list.
         */
        final ArrayList<Bundle> entities = new ArrayList<>();
        final int selected;

        SavedState(Parcelable superState, List<MotionEntity> from, @Nullable MotionEntity selectedEntity) {
            super(superState);
            // indexOf gives -1 for a null selection or one no longer in the list.
            selected = from.indexOf(selectedEntity);
            for (MotionEntity entity : from) {
                Bundle b = new Bundle();
                Layer layer = entity.getLayer();
                b.putFloat("x", layer.x);
                b.putFloat("y", layer.y);
                b.putFloat("scale", layer.scale);
                b.putFloat("rotation", layer.rotation);
                if (entity instanceof TextEntity) {
                    TextLayer textLayer = ((TextEntity) entity).getLayer();
                    b.putString("text", textLayer.getText() == null ? "" : textLayer.getText());
                    b.putInt("color", textLayer.getFont().getColor());
                    b.putFloat("size", textLayer.getFont().getSize());
                    b.putString("typeface", textLayer.getFont().getTypeface());
                } else {
                    // Every non-text entity is cast to ImageEntity, so only these two kinds can be
                    // saved.
                    b.putParcelable("bitmap", ((ImageEntity) entity).getBitmap());
                }
                entities.add(b);
            }
        }

        SavedState(Parcel in) {
            super(in);
            // Reading order must match writeToParcel: the bundles first, then the index.
            in.readTypedList(entities, Bundle.CREATOR);
            selected = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeTypedList(entities);
            out.writeInt(selected);
        }

        /**
         * The system uses this creator to rebuild the state from a Parcel after the process or
         * activity is recreated.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
