package com.qihoo.mm.camera.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layer of a screen that holds its promo ball, at the bottom end corner.
 */
public class MyActivityfloatview extends FrameLayout {

    public MyActivityfloatview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(View ball) {
        ball.animate().cancel();
        ball.setAlpha(1f);
        if (ball.getParent() != this) {
            if (ball.getParent() instanceof ViewGroup) {
                ((ViewGroup) ball.getParent()).removeView(ball);
            }
            addView(ball, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        setVisibility(VISIBLE);
    }

    /** Removes the ball, fading it out over duration ms when animate is set. */
    public void hide(final View ball, boolean animate, long duration) {
        if (ball.getParent() != this) {
            return;
        }
        if (!animate) {
            removeView(ball);
            return;
        }
        ball.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(ball);
            }
        });
    }
}
