/*
 * Draws a camera focus marker: four corner brackets and a small cross, centred on a tapped point
 * and clipped to a given rectangle. show() restarts one shared animator sequence. The marker
 * shrinks from maxRadius to minRadius, pulses its alpha, and then fades out, after which the
 * time-out listener is called. draw() reads the radius written by the animation and skips drawing
 * while the view is fully transparent.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo.mm.camera.R;

public class FocusView extends View {
    private AnimatorSet animatorSet;

    // UI
    private Paint paint;

    private Rect area;

    private float centerX;
    private float centerY;

    private float radius;

    /**
     * Defaults are raw pixels and apply only when the styled attributes at index 1 (max) and index
     * 2 (min) are absent; index 0 gives the color.
     */
    private float maxRadius = 66;
    private float minRadius = 55;
    private int color = Color.WHITE;

    private DisplayMetrics displayMetrics;

    private OnTimeOutListener timeOutListener;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FocusView);
        maxRadius = typedArray.getDimension(1, maxRadius);
        minRadius = typedArray.getDimension(2, minRadius);
        color = typedArray.getColor(0, color);
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        animatorSet = new AnimatorSet();

        // No duration is set, so the shrink uses the ValueAnimator default duration.
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(maxRadius, minRadius);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.6f);
        objectAnimator1.setDuration(750);
        // A repeat count of 4 gives five 750 ms pulses from 1 to 0.6, each restarting at full
        // opacity, for 3.75 s in total.
        objectAnimator1.setRepeatCount(4);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f);
        objectAnimator2.setDuration(750);

        animatorSet.playSequentially(valueAnimator1, objectAnimator1, objectAnimator2);
        // A started AnimatorSet also reports end when it is cancelled, so this listener can run on
        // hide, on a restart from show, or on detach, not only after the full sequence.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (timeOutListener != null) {
                    timeOutListener.onTimeOut();
                }
            }
        });

        displayMetrics = getResources().getDisplayMetrics();

        paint.setStrokeWidth(2);
    }

    public void show(Rect area, float x, float y) {
        this.area = area;
        this.centerX = x;
        this.centerY = y;

        // Cancelling first lets a new tap restart the sequence from the largest radius; the alpha
        // is reset because the previous run may have faded it to zero.
        animatorSet.cancel();
        setAlpha(1f);
        animatorSet.start();
    }

    public int getRadius() {
        // Reports the starting and largest radius of the marker, truncated to whole pixels.
        return (int) maxRadius;
    }

    public void hide() {
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Alpha 0 makes draw() skip all drawing until the next show().
        ViewCompat.setAlpha(this, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips drawing while alpha is effectively zero, and also before the first show(), when
        // area is still null.
        if (!(ViewCompat.getAlpha(this) - 0 < 0.00001f)) {
            if (null == area) return;

            // Everything drawn below stays inside the given area, even when the marker is near its
            // edge.
            canvas.clipRect(area);
            float left = centerX - radius;
            float top = centerY - radius;
            float right = centerX + radius;
            float bottom = centerY + radius;
            float length = dpToPx(8);
            float strokeWidth = paint.getStrokeWidth();

            // Each pass rotates the canvas by a multiple of 90 degrees and clips to a square of
            // side length at the top-left of the marker's bounding box, so only one L-shaped
            // corner of the stroked rectangle shows. For example, with radius 66 and centre (100,
            // 100), the clip is 34..50 at density 2. The half-stroke offset keeps the line inside
            // the clip.
            for (int i = 0; i < 4; i++) {
                canvas.save();
                canvas.rotate(i * 90, centerX, centerY);
                canvas.clipRect(left, top, left + length, top + length);
                canvas.drawRect(left + strokeWidth / 2, top + strokeWidth / 2,
                        right, bottom, paint);
                canvas.restore();

            }

            // Four lines, each radius/3 long from the centre at 0, 90, 180 and 270 degrees, form
            // the small cross.
            for (int i = 0; i < 4; i++) {
                canvas.save();
                canvas.rotate(i * 90, centerX, centerY);
                canvas.drawLine(centerX, centerY, centerX + radius / 3, centerY, paint);
                canvas.restore();
            }
        }
    }

    private float dpToPx(float dp) {
        return displayMetrics.density * dp;
    }

    public void setOnTimeOutListener(OnTimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    public interface OnTimeOutListener {
        void onTimeOut();
    }
}
