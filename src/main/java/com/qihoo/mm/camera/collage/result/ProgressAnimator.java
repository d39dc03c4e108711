/*
 * Blends a timed count from 0 to maxValue with progress reported from outside, and passes the
 * average of the two to a callback. It completes once both reach maxValue. Animator ticks and
 * setLoadedProgress each store their value in a field and then call notifyProgress, which sends
 * onProgress only when the average changes. start resets the counts and turns reporting back on.
 * onError turns reporting off until the next start, so no further progress or completion is sent.
 */
package com.qihoo.mm.camera.collage.result;

import android.animation.ValueAnimator;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProgressAnimator
{
    private int lastValue = 0;

    private int maxValue = 0;
    private int loadedValue = 0;
    private int animatedValue = 0;

    /**
     * While false, notifyProgress sends nothing.
     */
    private AtomicBoolean active = new AtomicBoolean(true);
    /**
     * Makes onComplete fire at most once between calls to start.
     */
    private boolean finished = false;

    private ProgressCallback listener;
    private ValueAnimator animator;

    public interface ProgressCallback
    {
        void onProgress(int progress);
        void onError(Throwable throwable);
        void onComplete();
    }

    public ProgressAnimator(ProgressCallback listener, long duration, int maxValue)
    {
        this.listener = listener;
        this.maxValue = maxValue;

        // The animated values use the same units as loaded progress, so the two can be averaged
        // directly.
        animator = ValueAnimator.ofInt(0, maxValue).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override public void onAnimationUpdate(ValueAnimator animation)
            {
                updateAnimatedValue((Integer) animation.getAnimatedValue());
            }
        });
    }

    public void start()
    {
        animatedValue = 0;
        loadedValue = 0;
        lastValue = 0;
        animator.start();
        active.set(true);
        finished = false;
    }

    public boolean isRunning()
    {
        return animator.isRunning();
    }

    public void setLoadedProgress(int progress) {
        loadedValue = progress;
        notifyProgress(1, progress);
    }

    public void onError(Throwable throwable)
    {
        active.set(false);
        if (listener != null)
        {
            listener.onError(throwable);
        }
    }

    private void updateAnimatedValue(int value)
    {
        animatedValue = value;
        notifyProgress(0, value);
    }

    // Reports the average of the animated and the loaded progress
    private void notifyProgress(int type, int value)
    {
        if (active.get() && listener != null)
        {
            // Both fields are stored before this runs, so the newest value is counted. Completion
            // needs both exactly at maxValue, so loaded progress that stops short keeps it waiting
            // even after the animation ends.
            if (!finished && maxValue == animatedValue && maxValue == loadedValue)
            {
                finished = true;
                listener.onProgress(maxValue);
                listener.onComplete();
            }
            else
            {
                if (type == 1)
                {
                    // Type 1 is a loaded-progress report: animated 40 and loaded 61 give 101 >> 1
                    // = 50.
                    int progress = (animatedValue + value) >> 1;
                    if (lastValue != progress){
                        lastValue = progress;
                        listener.onProgress(progress);
                    }
                }
                else if (type == 0)
                {
                    int progress = (loadedValue + value) >> 1;
                    if (lastValue != progress){
                        lastValue = progress;
                        listener.onProgress(progress);
                    }
                }
            }
        }
    }
}
