package com.prirara.module.ads.utils;

import android.view.animation.Animation;

/**
 * An Animation listener whose callbacks do nothing unless overridden.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
