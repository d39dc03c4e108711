package com.qihoo.mm.camera.applock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The ad pager of the unlock overlay. Paging by swipe waits until it is made ready; a page may be
 * chosen ahead, to be shown when it is. Touches are reported, so that the guide animation stops.
 */
public class ScrollViewPager extends ViewPager {
    private boolean readyPageChange = true;
    private int pendingItem = -1;
    private OnTouchEventListener touchListener;

    public interface OnTouchEventListener {
        void onTouchEvent();
    }

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        touchListener = listener;
    }

    public void setIsReadyPageChange(boolean ready) {
        readyPageChange = ready;
        if (ready && pendingItem >= 0) {
            setCurrentItem(pendingItem, false);
            pendingItem = -1;
        }
    }

    /** Shows the page now, or once paging is ready. */
    public void setCurrentItemReady(int item) {
        if (readyPageChange) {
            setCurrentItem(item, false);
        } else {
            pendingItem = item;
        }
    }

    /** Drops a page chosen ahead. */
    public void resetScrollState() {
        pendingItem = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchListener.onTouchEvent();
        }
        return readyPageChange && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return readyPageChange && super.onTouchEvent(ev);
    }
}
