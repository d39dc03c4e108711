package com.qihoo.mm.camera.widget.viewpager.pageIndicator.animation;

/**
 * What the indicator animations report each frame.
 */
public class AnimationCallbacks {

    /**
     * The selection rect's new left and right edge (centre x minus and plus the dot radius).
     */
    public interface Callback2 {
        void onRectChanged(int rectStart, int rectEnd);
    }
}
