/*
 * Shows a busy spinner: a translucent background, a white ring, and a coloured dot that circles
 * inside the ring. An endlessly repeating 0–360 animator drives the dot angle. The view starts
 * spinning only when it is both visible and attached to a window and stops otherwise. draw()
 * paints anything at all only while that animator is running.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo.mm.camera.R;

public class LoadingView extends View {
    private int angle;

    /**
     * Half-opaque black by default; setBgColor replaces it with a color resource.
     */
    private int bgColor = Color.argb(128, 0, 0, 0);

    private Paint ringPaint;
    private Paint dotPaint;

    private float radius;

    private ValueAnimator spinAnimator;

    private DisplayMetrics displayMetrics;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        displayMetrics = getResources().getDisplayMetrics();
        radius = dpToPx(20);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(5));
        ringPaint.setColor(getResources().getColor(R.color.white));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(R.color.color_14D6BD));

        // One full turn every 500 ms, which is two turns per second, restarting at 0 after each
        // turn.
        spinAnimator = ValueAnimator.ofInt(0, 360);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setDuration(500);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            stopSpin();
        } else if (getWindowToken() != null) {
            startSpin();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getVisibility() == View.VISIBLE) {
            startSpin();
        } else {
            stopSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSpin();
    }

    private void startSpin() {
        // Stopping first makes every start begin from angle 0.
        stopSpin();
        spinAnimator.start();
    }

    private void stopSpin() {
        if (spinAnimator.isRunning()) {
            spinAnimator.cancel();
        }
    }

    private float dpToPx(float dp) {
        return displayMetrics.density * dp;
    }

    public void setBgColor(int colorID) {
        this.bgColor = getResources().getColor(colorID);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // A stopped spinner draws nothing, not even its background.
        if (spinAnimator.isRunning()) {
            canvas.drawColor(bgColor);

            int x = getWidth() >> 1;
            int y = getHeight() >> 1;

            float ballRadius = 0.3825f * radius;

            // Inset by half the stroke so the ring's outer edge lies exactly at radius, e.g. 40 px
            // at density 2, giving a path radius of 35 px with a 10 px stroke.
            canvas.drawCircle(x, y, radius - ringPaint.getStrokeWidth() / 2, ringPaint);

            canvas.save();
            canvas.rotate(angle, x, y);
            // Places the dot so it touches the ring's inner edge; at density 2 its radius is 15.3
            // px and its centre sits 40 - 10 - 15.3 = 14.7 px from the middle before rotation.
            canvas.drawCircle(x + radius - ringPaint.getStrokeWidth() - ballRadius, y, ballRadius, dotPaint);
            canvas.restore();
        }
    }
}
