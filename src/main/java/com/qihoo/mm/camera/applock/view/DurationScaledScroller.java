package com.qihoo.mm.camera.applock.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller that can be used to scale the scroll duration by a factor.
 */
public class DurationScaledScroller extends Scroller {
    private double scaleFactor = 1.0;

    public DurationScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Sets the factor by which scroll durations are scaled.
     *
     * @param factor the duration multiplier
     */
    public void setScaleFactor(double factor) {
        // No range check is made; the factor is used as given.
        scaleFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration is multiplied and then truncated. For example, 250ms at factor 2.5 gives
        // 625ms, and 100ms at 0.333 gives 33ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
