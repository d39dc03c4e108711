/*
 * Wraps ViewPager touch handling so that exceptions thrown while handling a touch are swallowed
 * and the event is reported as unhandled (false). onTouchEvent catches any Exception, while
 * onInterceptTouchEvent catches only IllegalArgumentException and ArrayIndexOutOfBoundsException,
 * so other exceptions still propagate.
 */
package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SafetyViewPager extends ViewPager {
    public SafetyViewPager(Context context) {
        super(context);
    }

    public SafetyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean success;
        try {
            success = super.onTouchEvent(ev);
            return success;
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ignored) {
        }
        return false;
    }
}
