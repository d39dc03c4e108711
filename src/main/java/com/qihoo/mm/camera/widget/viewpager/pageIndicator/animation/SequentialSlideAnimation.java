/*
 * Computes the start and end edges of a page-indicator rectangle that slides between two positions
 * in two halves that run one after the other. animate records the positions, radius and direction.
 * It sets both edges around the selected position and builds an AnimatorSet of two ValueAnimators
 * that each get half of the inherited duration. The first half moves one edge and the second moves
 * the other, and every update reports both edges through callback.onRectChanged. setProgress
 * drives the same children by hand from a 0..1 fraction instead of running them.
 */
package com.qihoo.mm.camera.widget.viewpager.pageIndicator.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

public class SequentialSlideAnimation extends BaseAnimation {

    /**
     * Current rectangle edges passed to the callback; each animator update overwrites only one of
     * them, so the other keeps its last value.
     */
    int rectStart;
    int rectEnd;
    int radius;
    boolean reverse;

    /**
     * Inputs of the last animate call, read by isChanged and calculateBounds; since they start at
     * 0 and false, a first call with all-zero arguments builds no set.
     */
    int selectedPosition;
    int previousPosition;

    public SequentialSlideAnimation(AnimationCallbacks.Callback2 callback) {
        super(callback);
    }

    @Override
    public Animator createAnimator() {
        return createAnimatorSet();
    }

    public AnimatorSet createAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    /**
     * Narrows the return type so calls can be chained on this class.
     */
    @Override
    public SequentialSlideAnimation applyDuration(long duration) {
        super.applyDuration(duration);
        return this;
    }

    public SequentialSlideAnimation animate(int selectedPosition,
                                                  int previousPosition,
                                                  int radius,
                                                  boolean reverse) {

        // With unchanged inputs the existing set and edges are kept and this is returned as is.
        if (isChanged(selectedPosition, previousPosition, radius, reverse)) {
            animatorSet = createAnimatorSet();

            this.selectedPosition = selectedPosition;
            this.previousPosition = previousPosition;
            this.radius = radius;
            this.reverse = reverse;

            // Both edges start around the selected position, e.g. selected 100 and radius 10 give
            // 90..110.
            this.rectStart = selectedPosition - radius;
            this.rectEnd = selectedPosition + radius;

            SequentialSlideAnimation.Bounds bounds = calculateBounds(reverse);

            // Each half gets half the total, e.g. 400 ms gives two 200 ms animators played in
            // sequence.
            long animDuration = duration / 2;
            ValueAnimator animation1 = createValueAnimator(bounds.startLeft, bounds.startRight, animDuration, false);
            ValueAnimator animation2 = createValueAnimator(bounds.endLeft, bounds.endRight, animDuration, true);

            ((AnimatorSet) animatorSet).playSequentially(animation1, animation2);
        }

        return this;
    }

    /**
     * Spreads the elapsed time over the children in order: duration 400 and progress 0.75 give 300
     * ms, so the first 200 ms child is set to its end and the second to 100 ms.
     */
    public SequentialSlideAnimation setProgress(float progress) {
        if (animatorSet != null) {
            long totalDuration = (long) ((float) duration * progress);

            for (Animator anim : ((AnimatorSet) animatorSet).getChildAnimations()) {
                ValueAnimator valueAnimator = (ValueAnimator) anim;
                long duration = valueAnimator.getDuration();

                // A negative progress is clamped so no child is moved before its start.
                if (totalDuration < 0) totalDuration = 0;
                if (totalDuration < duration) duration = totalDuration;

                // Only animators that already hold values are seeked.
                if (valueAnimator.getValues() != null && valueAnimator.getValues().length > 0) {
                    valueAnimator.setCurrentPlayTime(duration);
                }

                totalDuration -= duration;
            }
        }

        return this;
    }

    /**
     * Without reverse the first animator moves rectStart and the end animator moves rectEnd;
     * reverse swaps which edge each one moves.
     */
    ValueAnimator createValueAnimator(int from, int to, long animDuration, final boolean isEndAnimation) {
        ValueAnimator animator1 = ValueAnimator.ofInt(from, to);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        animator1.setDuration(animDuration);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                if (!isEndAnimation) {
                    if (reverse) rectEnd = value;
                    else rectStart = value;
                } else {
                    if (reverse) rectStart = value;
                    else rectEnd = value;
                }

                callback.onRectChanged(rectStart, rectEnd);
            }
        });

        return animator1;
    }

    boolean isChanged(int selectedPosition, int previousPosition, int radius, boolean reverse) {
        return this.selectedPosition != selectedPosition
                || this.previousPosition != previousPosition
                || this.radius != radius
                || this.reverse != reverse;
    }

    /**
     * For selected 100, previous 40 and radius 10 without reverse, the first half runs 90 to 30
     * and the second 110 to 50; with reverse the first runs 110 to 50 and the second 90 to 30.
     */
    SequentialSlideAnimation.Bounds calculateBounds(boolean reverse) {
        int startLeft = 0;
        int startRight = 0;
        int endLeft = 0;
        int endRight = 0;

        if (reverse) {
            startLeft = selectedPosition + radius;
            startRight = previousPosition + radius;
            endLeft = selectedPosition - radius;
            endRight = previousPosition - radius;
        } else {
            startLeft = selectedPosition - radius;
            startRight = previousPosition - radius;
            endLeft = selectedPosition + radius;
            endRight = previousPosition + radius;
        }

        return new SequentialSlideAnimation.Bounds(startLeft, startRight, endLeft, endRight);
    }

    class Bounds {
        final int startLeft;
        final int startRight;
        final int endLeft;
        final int endRight;

        Bounds(int startLeft, int startRight, int endLeft, int endRight) {
            this.startLeft = startLeft;
            this.startRight = startRight;
            this.endLeft = endLeft;
            this.endRight = endRight;
        }
    }
}
