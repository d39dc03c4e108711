/*
 * Loading indicator built from two icons that swap places in an endless 1.5-second loop, each
 * fading out once per cycle. Every constructor inflates the layout and starts the animation.
 * Attaching to a window restarts the animation if it is not running, and detaching cancels it.
 */
package com.qihoo.mm.camera.ui.store;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;

public class MoreLoadingProgressbar extends LinearLayout {

    AppCompatImageView leftIcon, rightIcon;
    private AnimatorSet animatorSet;

    public MoreLoadingProgressbar(Context context) {
        super(context);
        initView(context);
    }

    public MoreLoadingProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MoreLoadingProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.more_loading_progress_bar, this);
        leftIcon = (AppCompatImageView) findViewById(R.id.loading_left);
        rightIcon = (AppCompatImageView) findViewById(R.id.loading_right);
        startAnimation();
    }

    private void startAnimation() {
        animatorSet = new AnimatorSet();
        // Offsets are in pixels, and keyframes sit at equal quarters of 1500 ms. The left icon is
        // at 0, 50, 100, 50 and 0 at 0, 375, 750, 1125 and 1500 ms, while the right one runs 50,
        // 0, -50, 0, 50.
        float width = 100.0f;
        ObjectAnimator transLeft = ObjectAnimator.ofFloat(leftIcon, "translationX", 0.0f, width/2, width, width/2, 0.0f);
        transLeft.setDuration(1500);
        transLeft.setRepeatCount(ValueAnimator.INFINITE);
        transLeft.setInterpolator(new LinearInterpolator());

        ObjectAnimator transRight = ObjectAnimator.ofFloat(rightIcon, "translationX", width/2, 0.0f, -width/2, 0.0f, width/2);
        transRight.setDuration(1500);
        transRight.setRepeatCount(ValueAnimator.INFINITE);
        transRight.setInterpolator(new LinearInterpolator());

        // The left icon is fully faded at 375 ms and the right one at 1125 ms, so the two fades
        // never overlap.
        ObjectAnimator transLeftAlpha = ObjectAnimator.ofFloat(leftIcon, "alpha", 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
        transLeftAlpha.setDuration(1500);
        transLeftAlpha.setInterpolator(new LinearInterpolator());
        transLeftAlpha.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator transRightAlpha = ObjectAnimator.ofFloat(rightIcon, "alpha", 1.0f, 1.0f, 1.0f, 0.0f, 1.0f);
        transRightAlpha.setDuration(1500);
        transRightAlpha.setInterpolator(new LinearInterpolator());
        transRightAlpha.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet.play(transLeft).with(transLeftAlpha).with(transRight).with(transRightAlpha);
        animatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the set after a detach cancelled it; the isStarted check avoids starting it
        // twice on the first attach.
        if (animatorSet != null && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animatorSet != null) {
            // Cancelling on detach stops the infinite animators from running for a view that is
            // off screen.
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }
}
