/*
 * Shows a two-digit countdown centred in the view and reports its start and its time-out to an
 * optional listener. start resets any countdown in progress, stores the tick count and posts a
 * CountdownTask on the view's message queue. Each run of the task redraws, reposts itself one unit
 * later and decrements the count, firing onTimeOut when the count reaches zero. A count of zero
 * means idle: draw shows nothing and isRunning returns false.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

public class TimingView extends View {

    public interface OnTimeOutListener {
        void onTimerStart();

        void onTimeOut();
    }


    public TimingView(Context context) {
        this(context, null);
    }

    public TimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {

        metrics = getResources().getDisplayMetrics();
        // smaller text on narrow screens with density 1.5
        if (metrics.widthPixels <= 480 && Math.abs(metrics.density - 1.5f) < 0.0001f) {
            // At density 1.5 this is 153 px; every other screen gets 136 dp.
            textSize = dpToPx(102);
        } else {
            textSize = dpToPx(136);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAlpha(204); // 0.8 = 204/255
        // Cached so that onMeasure and draw can size and centre the digits without measuring the
        // font again.
        fontMetrics = paint.getFontMetrics();

        // Single digits get a leading zero, so 7 shows as 07; counts of 100 or more show all their
        // digits.
        formatter = new DecimalFormat("00");
    }

    public void start(int time, TimeUnit unit) {
        if (time < 0) throw new IllegalArgumentException("Time cannot be negative!");

        // Cancels any pending tick from an earlier start, so only one countdown runs at a time.
        reset();

        remainingTicks = time;

        // A count of zero times out at once and never calls onTimerStart.
        if (remainingTicks == 0) {
            if (timeOutListener != null)
                timeOutListener.onTimeOut();
        } else {
            if (timeOutListener != null)
                timeOutListener.onTimerStart();

            tickTask = new CountdownTask(unit);
            // The first tick comes one unit after start, for example one second with
            // TimeUnit.SECONDS, so the full count is shown for that first unit.
            postDelayed(tickTask, unit.toMillis(1));
        }
    }

    public void reset() {
        removeCallbacks(tickTask);
        tickTask = null;

        remainingTicks = 0;
        invalidate();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sized for two digits plus padding, the width the format gives for counts below 100.
        final int widthSize = (int) paint.measureText("00") + getPaddingLeft() + getPaddingRight();
        final int heightSize = (int) (fontMetrics.descent - fontMetrics.ascent)
                + getPaddingTop() + getPaddingBottom();

        final int width = resolveSizeAndState(widthSize, widthMeasureSpec, 0);
        final int height = resolveSizeAndState(heightSize, heightMeasureSpec, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        if (remainingTicks == 0) {
            // The idle state draws a fully transparent colour, which leaves the view blank.
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            // The baseline sits at the centre plus half of |descent + ascent|; because ascent is
            // negative, this centres the glyph box vertically.
            canvas.drawText(formatter.format(
                    remainingTicks),
                    getWidth() / 2,
                    getHeight() / 2 + (int) Math.abs(fontMetrics.descent + fontMetrics.ascent) / 2,
                    paint);
        }
    }

    public boolean isRunning() {
        return remainingTicks != 0;
    }

    public void setOnTimeOutListener(OnTimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    private float dpToPx(float dp) {
        return metrics.density * dp;
    }

    private long remainingTicks;
    private Runnable tickTask;
    private OnTimeOutListener timeOutListener;
    private Paint paint;
    private float textSize;
    private Paint.FontMetrics fontMetrics;
    private NumberFormat formatter;
    private int textColor = Color.argb(204, 255, 255, 255);
    private DisplayMetrics metrics;

    private class CountdownTask implements Runnable {

        private TimeUnit unit;

        CountdownTask(TimeUnit unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            invalidate();

            if (remainingTicks > 0) {
                // The task reposts before it decrements, so one more tick stays queued after the
                // count reaches zero; that last run only redraws the blank idle state and does not
                // post again.
                postDelayed(this, unit.toMillis(1));
                remainingTicks--;

                if (remainingTicks == 0 && timeOutListener != null) {
                    // onTimeOut runs from the posted runnable on the view's thread, in the same
                    // run that reached zero.
                    timeOutListener.onTimeOut();
                }
            }
        }
    }
}
