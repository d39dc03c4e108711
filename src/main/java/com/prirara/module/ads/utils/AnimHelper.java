package com.prirara.module.ads.utils;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.a.b;
import com.nineoldandroids.a.c;
import com.nineoldandroids.a.j;
import com.nineoldandroids.a.n;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnimHelper {

    private static AtomicBoolean started = new AtomicBoolean(false);

    public static void scaleInView(View v, int duration, b listener){
        // Grows the view from 0 to full size on both axes together.
        j anim1 = j.a(v, "scaleX", new float[]{0f, 1f});
        anim1.b(duration);
        anim1.a(0);
        j anim2 = j.a(v, "scaleY", new float[]{0f, 1f});
        anim2.b(duration);
        anim2.a(0);
        c scaleMeInAnimatorSet = new c();
        scaleMeInAnimatorSet.b(duration);
        scaleMeInAnimatorSet.a(anim1,anim2);
        // The listener is attached only when given; otherwise the animation runs with no
        // callbacks.
        if(listener != null){
            scaleMeInAnimatorSet.a(listener);
        }
        scaleMeInAnimatorSet.a();
    }

    public static void rotateInView(View v, int duration, b listener){
        // Flips the view from 180 degrees about the X axis back to flat, easing in and out.
        j anim1 = j.a(v, "rotationX", new float[]{180f, 0f});
        anim1.b(duration);
        anim1.a(0);
        anim1.a(new AccelerateDecelerateInterpolator());
        if(listener != null){
            anim1.a(listener);
        }
        anim1.a();
    }

    public static void animateValue(int duration, b listener){
        // Animates no view, so anything visible has to come from the listener.
        n anim = n.b(new int[]{0, 1});
        anim.c(duration);
        anim.a(0);
        anim.a(new AccelerateDecelerateInterpolator());
        if(listener != null){
            anim.a(listener);
        }
        anim.a();
    }

}
