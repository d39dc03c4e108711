/*
 * Supplies an animation curve that overshoots and oscillates around the end value before settling.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private float tension;

    public ElasticInterpolator() {
        this(0.6f);
    }

    public ElasticInterpolator(float tension) {
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        // At input 0 this gives 0; the oscillation period equals tension, damped by 2^(-8·input).
        return (float) (Math.pow(2, -8 * input) * Math.sin((input - tension / 4.0) * (2 * Math.PI) / tension) + 1);
    }
}
