package com.qihoo.mm.camera.notify;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a heads-up view: a tap clicks it, a sideways drag of more than a third of its width
 * swipes it away.
 */
public class HeadsUpSlideContainer extends FrameLayout implements SwipeLayout {
    private final int touchSlop;
    private SwipeListener swipeListener;
    private float downX;
    private boolean dragging;

    public HeadsUpSlideContainer(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getRawX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getRawX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.abs(dx) > touchSlop;
                setTranslationX(dragging ? dx : 0);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && Math.abs(dx) > getWidth() / 3f) {
                    if (swipeListener != null) {
                        swipeListener.onSwiped();
                    }
                } else if (!dragging) {
                    performClick();
                }
                setTranslationX(0);
                dragging = false;
                return true;
            default:
                setTranslationX(0);
                return true;
        }
    }
}
