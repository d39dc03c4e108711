package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * A pager whose swiping can be switched off (setCanScroll) and which, when asked to intercept
 * swipes, keeps its parents from taking a swipe that starts on it.
 */
public class QihooViewPager extends SafetyViewPager {
    private boolean canScroll = true;
    private boolean interceptSwipe;

    public QihooViewPager(Context context) {
        super(context);
    }

    public QihooViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setInteceptSwipe(boolean interceptSwipe) {
        this.interceptSwipe = interceptSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        if (interceptSwipe && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
