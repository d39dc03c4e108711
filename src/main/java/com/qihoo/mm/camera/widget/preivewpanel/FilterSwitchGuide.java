/*
 * Shows a looping hint gesture over a full-size overlay: a hand image rocks while two side images
 * slide apart and back, until a tap anywhere hides the overlay and tells the registered listener.
 * The layout is inflated into this frame, and the three animated children are looked up once at
 * construction. A posted GuideAnimator drives the motion, and the first layout pass or any switch
 * to VISIBLE starts it. Any other visibility, or detaching from the window, cancels it through a
 * shared cancelled flag that stops the two animation halves from restarting each other.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.R;

public class FilterSwitchGuide extends FrameLayout {
    // widget
    private View touchView;
    private View leftView;
    private View rightView;

    private GuideAnimator guideAnimator;

    /**
     * Set on the first layout pass so the starting pose is applied and the first run is posted
     * only once.
     */
    private boolean laidOut;

    private OnGuideFinishListener finishListener;

    public FilterSwitchGuide(Context context) {
        this(context, null);
    }

    public FilterSwitchGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A tap anywhere on the overlay dismisses it, which also stops the animation and notifies
        // the listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.filter_switch_guide, this);

        touchView = findViewById(R.id.am_touch);
        leftView = findViewById(R.id.am_left);
        rightView = findViewById(R.id.am_right);

        guideAnimator = new GuideAnimator();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!laidOut) {
            laidOut = true;

            // Starts the hand at -20 degrees, the same angle the backward set animates from, so
            // the first run does not jump.
            ViewCompat.setRotation(touchView, -20);

            // Posting defers the first run until this layout pass is done, so the getLeft() values
            // read when the animators are built are the laid-out positions.
            if (getVisibility() == VISIBLE)
                post(guideAnimator);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Making the view visible posts a fresh run each time, cleared of an earlier cancel.
        if (visibility != VISIBLE) {
            guideAnimator.cancel();
        } else {
            // The flag stays true after any earlier cancel; without this reset the end listeners
            // would not chain the two halves and only one half would play.
            guideAnimator.cancelled = false;
            post(guideAnimator);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        guideAnimator.cancel();
    }

    /**
     * Going GONE through setVisibility cancels the animation before the listener is told the guide
     * is finished.
     */
    public void hide() {
        setVisibility(GONE);

        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public void setOnGuideFinishListener(OnGuideFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Runs as a posted Runnable and builds two animator sets that start each other when they end,
     * giving an endless back-and-forth loop.
     */
    private class GuideAnimator implements Runnable {
        private AnimatorSet forwardSet;
        private AnimatorSet backwardSet;

        private boolean cancelled;

        @Override
        public void run() {
            // Both sets are built once, on the first run, and reused afterwards; the target
            // positions are fixed from getLeft() at that moment.
            if (null == backwardSet) {
                forwardSet = new AnimatorSet();

                ObjectAnimator animator1 = ObjectAnimator
                        .ofFloat(touchView, View.ROTATION, 20, -20);
                animator1.setStartDelay(300);
                animator1.setDuration(600);

                // The forward half returns the side views to their laid-out x positions while the
                // hand turns from 20 back to -20 degrees.
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(
                        leftView, View.X, leftView.getLeft());
                animator2.setStartDelay(300);
                animator2.setDuration(600);

                ObjectAnimator animator4 = ObjectAnimator.ofFloat(
                        rightView, View.X, rightView.getLeft());
                animator4.setStartDelay(300);
                animator4.setDuration(600);

                forwardSet.playTogether(animator1, animator2, animator4);

                // Each half takes 900 ms (300 ms delay plus 600 ms), then starts the other half
                // unless a cancel has happened.
                forwardSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            backwardSet.start();
                        }
                    }
                });

                backwardSet = new AnimatorSet();

                animator1 = ObjectAnimator
                        .ofFloat(touchView, View.ROTATION, -20, 20);
                animator1.setStartDelay(300);
                animator1.setDuration(600);

                // The backward half pushes the left view 60 px further left and the right view 60
                // px further right, so the two separate by 120 px in total.
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(
                        leftView, View.X, leftView.getLeft() - 60);
                animator3.setStartDelay(300);
                animator3.setDuration(600);

                ObjectAnimator animator5 = ObjectAnimator.ofFloat(
                        rightView, View.X, rightView.getLeft() + 60);
                animator5.setStartDelay(300);
                animator5.setDuration(600);

                backwardSet.playTogether(animator1, animator3, animator5);

                backwardSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            forwardSet.start();
                        }
                    }
                });
            }

            // Every run, including a restart after becoming visible again, begins with the
            // backward half.
            backwardSet.start();
        }

        void cancel() {
            // The flag is set before cancelling because cancelling a running set still calls its
            // onAnimationEnd, and that callback would otherwise start the other half.
            cancelled = true;

            if (backwardSet != null) backwardSet.cancel();
            if (forwardSet != null) forwardSet.cancel();
        }
    }

    public interface OnGuideFinishListener {
        void onFinish();
    }
}
