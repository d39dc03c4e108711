package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView for ad cards, whose views may be removed while a touch is under way: a touch that
 * fails is dropped instead of crashing the lock screen.
 */
public class SafetyScrollView extends ScrollView {
    public SafetyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
