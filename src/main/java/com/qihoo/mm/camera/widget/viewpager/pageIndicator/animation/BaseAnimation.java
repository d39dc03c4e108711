package com.qihoo.mm.camera.widget.viewpager.pageIndicator.animation;

import android.animation.Animator;

/**
 * An indicator animation: builds its animator, runs it for the set duration and reports frames
 * to the callback.
 */
public abstract class BaseAnimation {
    public static final long DEFAULT_DURATION = 350;

    protected long duration = DEFAULT_DURATION;
    protected Animator animatorSet;
    protected final AnimationCallbacks.Callback2 callback;

    public BaseAnimation(AnimationCallbacks.Callback2 callback) {
        this.callback = callback;
        animatorSet = createAnimator();
    }

    public abstract Animator createAnimator();

    public BaseAnimation applyDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        if (animatorSet != null && !animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    public void end() {
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.end();
        }
    }
}
