package com.qihoo.mm.camera.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that turns its pages by itself every interval. With cycle on, an endless adapter (one
 * padding page at each end) wraps around; a touch pauses the turning while stopScrollWhenTouch is
 * set.
 */
public class ScrollViewPager extends ViewPager {
    /** setSlideBorderMode: 0 keeps the pager at its ends, 1 jumps to the matching real page. */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000L;
    private boolean cycle;
    private boolean stopScrollWhenTouch;
    private int slideBorderMode;
    private boolean autoScroll;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (autoScroll && getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= getAdapter().getCount()) {
                    next = cycle ? 0 : getCurrentItem();
                }
                setCurrentItem(next, true);
                handler.postDelayed(this, interval);
            }
        }
    };

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // on an endless adapter the padding pages stand for the real last and first ones
                if (state == SCROLL_STATE_IDLE && cycle && slideBorderMode == SLIDE_BORDER_MODE_CYCLE && getAdapter() != null) {
                    int count = getAdapter().getCount();
                    if (count > 2 && getCurrentItem() == 0) {
                        setCurrentItem(count - 2, false);
                    } else if (count > 2 && getCurrentItem() == count - 1) {
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stop) {
        this.stopScrollWhenTouch = stop;
    }

    public void setSlideBorderMode(int mode) {
        this.slideBorderMode = mode;
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(turn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && autoScroll) {
                handler.removeCallbacks(turn);
            } else if ((ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) && autoScroll) {
                handler.postDelayed(turn, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
