/*
 * Static helpers that start nineoldandroids animations, optionally with a listener attached. One
 * scales a view up from nothing, one flips it in around the X axis, and one runs a bare timer.
 * Each call builds a new animator, starts it at once and returns nothing, so the listener is the
 * only way to learn when it ends.
 */
package com.prirara.module.ads.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnimHelper {

    private static AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Both axes run together from 0 to 1 over duration ms; because the listener sits on the set,
     * its end callback fires once after both finish.
     */
    public static void scaleInView(View v, int duration, Animator.AnimatorListener listener){
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(v, "scaleX", new float[]{0f, 1f});
        anim1.setDuration(duration);
        anim1.setStartDelay(0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(v, "scaleY", new float[]{0f, 1f});
        anim2.setDuration(duration);
        anim2.setStartDelay(0);
        AnimatorSet scaleMeInAnimatorSet = new AnimatorSet();
        scaleMeInAnimatorSet.setDuration(duration);
        scaleMeInAnimatorSet.playTogether(anim1,anim2);
        if(listener != null){
            scaleMeInAnimatorSet.addListener(listener);
        }
        scaleMeInAnimatorSet.start();
    }

    public static void rotateInView(View v, int duration, Animator.AnimatorListener listener){
        // Rotates from 180 to 0 degrees around the X axis, so the view starts turned half over and
        // ends facing forward.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(v, "rotationX", new float[]{180f, 0f});
        anim1.setDuration(duration);
        anim1.setStartDelay(0);
        anim1.setInterpolator(new AccelerateDecelerateInterpolator());
        if(listener != null){
            anim1.addListener(listener);
        }
        anim1.start();
    }

    public static void animateValue(int duration, Animator.AnimatorListener listener){
        // It has no target object and animates 0 to 1 only so the listener gets start and end
        // callbacks after duration ms; with a null listener it has no visible effect.
        ValueAnimator anim = ValueAnimator.ofInt(new int[]{0, 1});
        anim.setDuration(duration);
        anim.setStartDelay(0);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        if(listener != null){
            anim.addListener(listener);
        }
        anim.start();
    }

}
