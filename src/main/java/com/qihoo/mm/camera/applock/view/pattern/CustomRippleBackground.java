package com.qihoo.mm.camera.applock.view.pattern;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The ripple drawn behind a pattern cell when it is hit: a circle that grows from the centre and
 * fades out.
 */
public class CustomRippleBackground extends View {
    private static final long DURATION = 300L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;
    private int alpha = 255;
    private RippleAnimationListener listener;

    public interface RippleAnimationListener {
        void onRippleAnimationEnd();
    }

    public CustomRippleBackground(Context context, LockPatternView.Cell cell) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The alpha (0-255) of the ripple at its start. */
    public void setRippleAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        this.listener = listener;
    }

    public void startRippleAnimation() {
        stopRippleAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progress = 0f;
                invalidate();
                if (!cancelled && listener != null) {
                    listener.onRippleAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isRippleAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0f) {
            paint.setAlpha((int) (alpha * (1f - progress)));
            float radius = Math.min(getWidth(), getHeight()) / 2f * progress;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
