/*
 * Runs drag-and-drop of one held item across registered drop targets, driven by touch events. The
 * constructor hands the controller to the host. dispatchTouch records each event's position, and
 * startDrag begins a drag at the last recorded point, keeping only the targets whose canAccept
 * returns true. While a drag runs, onTouch consumes events. A move tracks which candidate is under
 * the finger through enter and leave calls, an up drops or releases, and a cancel releases. reset
 * then clears all per-drag state.
 */
package com.qihoo.mm.camera.collage.drag;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DragTouchController implements View.OnTouchListener {

    private DragAreaListener area;
    private DragHost host;
    /**
     * Every registered target; it is kept across drags until clearDragItems runs.
     */
    private List<DragItemCallback> dragItems = new ArrayList<>();
    /**
     * Targets that accepted the drag data when the drag started; only these are searched while
     * moving, and reset empties the list.
     */
    private List<DragItemCallback> hitItems = new ArrayList<>();
    /**
     * Non-null exactly while a drag is in progress, which is all isDragging tests.
     */
    private DragHolder dragHolder;
    Object dragData;
    /**
     * Position of the latest event given to dispatchTouch; startDrag uses it as the drag's
     * starting point.
     */
    private float downX;
    private float downY;

    public DragTouchController(DragAreaListener area, DragHost host) {
        this.host = host;
        this.area = area;
        this.host.setDragTouchListener(this);
    }

    public void addDragItem(DragItemCallback callback) {
        dragItems.add(callback);
    }

    public void clearDragItems() {
        dragItems.clear();
    }

    /**
     * A null holder reuses the current one. If getData throws, the error is swallowed and dragData
     * keeps its earlier value, which is null after reset, so the drag does not start and false is
     * returned.
     */
    public boolean startDrag(DragHolder holder) {
        if (holder != null) {
            dragHolder = holder;
            try {
                dragData = dragHolder.getData();
            } catch (Throwable e) {
            }
        }
        if (dragHolder != null && dragData != null) {
            area.onDrag(dragData, 0.6f, downX, downY);
            for (DragItemCallback itemCallback : dragItems) {
                if (itemCallback.canAccept(dragData, downX, downY)) {
                    hitItems.add(itemCallback);
                }
            }
            return true;
        }
        return false;
    }

    private boolean isDragging() {
        return dragHolder != null;
    }

    /**
     * Records the position and finishes an active drag on ACTION_UP; it returns true only while a
     * drag is still active, so it returns false right after a drop.
     */
    public boolean dispatchTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (isDragging()) {
                    finishDrag(event);
                }
                break;
        }
        return isDragging();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // Events are consumed only during a drag; returning false otherwise leaves them to the
        // view's normal handling.
        if (isDragging()) {
            result = true;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    finishDrag(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveDrag(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelDrag();
                    break;
            }
        }
        return result;
    }

    /**
     * The current target keeps priority while the finger stays inside it, even where other
     * candidates overlap it; a new target is searched only once the finger leaves. The new target
     * receives onEnter before the old one receives onLeave.
     */
    private void moveDrag(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        area.onMove(x, y);
        if (currentTarget != null) {
            if (!currentTarget.contains(x, y)) {
                DragItemCallback findCallback = findItemAt(x, y);
                if (findCallback != null) {
                    findCallback.onEnter(dragData, x, y);
                    currentTarget.onLeave(dragData, x, y);
                    currentTarget = findCallback;
                } else {
                    currentTarget.onLeave(dragData, x, y);
                    currentTarget = null;
                }
            }
        } else {
            DragItemCallback findCallback = findItemAt(x, y);
            if (findCallback != null) {
                findCallback.onEnter(dragData, x, y);
                currentTarget = findCallback;
            }
        }
    }

    private DragItemCallback findItemAt(float x, float y) {
        for (DragItemCallback item : hitItems) {
            // The first containing candidate in acceptance order wins; the holder is skipped when
            // it is itself a candidate, so an item never becomes its own target.
            if (dragHolder != item && item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    private DragItemCallback currentTarget;

    private void finishDrag(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A drop outside the current target, or with no target at all, releases the holder.
        if (currentTarget != null) {
            if (currentTarget.contains(x, y)) {
                // The target's return value becomes the holder's new data.
                Object result = currentTarget.onDrop(dragData, x, y);
                dragHolder.setData(result);
            } else {
                dragHolder.release();
            }
        } else {
            dragHolder.release();
        }
        // reset runs on every path, so the next touch finds no drag in progress.
        reset();
    }

    /**
     * Clears all per-drag fields; afterwards isDragging is false, and a new drag needs another
     * startDrag call.
     */
    private void reset() {
        area.reset();
        dragHolder = null;
        currentTarget = null;
        dragData = null;
        hitItems.clear();
    }

    private void cancelDrag() {
        // A cancel always releases the holder, the same as a drop outside any target.
        dragHolder.release();
        reset();
    }

}
