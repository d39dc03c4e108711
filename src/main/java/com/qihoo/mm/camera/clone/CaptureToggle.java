/*
 * A round capture button: it draws a filled disc inside a stroked ring, with optional centered
 * text, and calls a listener on a short tap inside the disc or, when enabled, on a volume key
 * press. onLayout derives the ring and disc radii and builds the press animator that run() later
 * starts. Both the tap path and the key path post that animator and then notify the listener. An
 * optional interceptor can veto either path, and leaving the window cancels the animation.
 */
package com.qihoo.mm.camera.clone;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ClickGuard;

public class CaptureToggle extends View {
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLUE;
    private int textColor = Color.BLUE;

    private float strokeWidth;
    private float strokeRadius;
    private float baseRadius;
    /**
     * Radius of the filled disc as drawn; reset to baseRadius on each layout and then driven frame
     * by frame by the press animation.
     */
    private float currentRadius;

    private int viewHeight;
    private int viewWidth;

    private float textSize;
    private float textHeight;

    private String text;

    /**
     * Set only when the down event lands inside the disc; handleTouchUp measures tap duration from
     * it.
     */
    private long touchDownTime;

    private float touchDownX;
    private float touchDownY;

    /**
     * Largest finger drift in pixels, on either axis, that still counts as a tap.
     */
    private int touchSlop;

    private DisplayMetrics displayMetrics;

    private Paint fillPaint;
    private Paint textPaint;

    private PressAnimator pressAnimator;

    private CaptureToggleListener toggleListener;

    private VideoToggle.Interceptor toggleInterceptor;

    private boolean volumeKeyEnabled = false;

    public CaptureToggle(Context context) {
        this(context, null);
    }

    public CaptureToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Converts using the screen density, e.g. 2dp at density 3 gives 6px.
     */
    private float dpToPx(float dp) {
        return dp * displayMetrics.density;
    }

    private void init(Context context, AttributeSet attrs) {
        displayMetrics = getResources().getDisplayMetrics();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaptureToggle);
        fillColor = typedArray.getColor(R.styleable.CaptureToggle_ct_fillColor, fillColor);
        strokeColor = typedArray.getColor(R.styleable.CaptureToggle_ct_strokeColor, strokeColor);
        textColor = typedArray.getColor(R.styleable.CaptureToggle_ct_textColor, textColor);
        // Defaults are 20dp text and a 2dp stroke.
        textSize = typedArray.getDimension(R.styleable.CaptureToggle_ct_textSize, dpToPx(20));
        strokeWidth = typedArray.getDimension(R.styleable.CaptureToggle_ct_strokeWidth, dpToPx(2));
        typedArray.recycle();

        pressAnimator = new PressAnimator();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this is glyph height above the baseline
        // minus the descent; e.g. ascent -30 and descent 8 give 22, and onDraw shifts the baseline
        // 11px below center to center the text visually.
        textHeight = -fontMetrics.ascent - fontMetrics.descent;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHandleVolumeKey(boolean enabled) {
        volumeKeyEnabled = enabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the two volume keys are handled, and only after setHandleVolumeKey(true); every
        // other key goes to the superclass.
        if (volumeKeyEnabled && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (toggleInterceptor != null && !toggleInterceptor.canToggle()) {
                return false;
            }

            // When ClickGuard.isFastClick() reports true, the key is left unconsumed.
            if (ClickGuard.isFastClick()) {
                return false;
            }

            // An invisible button does not toggle; the key falls through to the superclass.
            if (getVisibility() == VISIBLE) {
                performToggle();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = true;
        // When disabled or vetoed by the interceptor, the event is reported as not consumed.
        if (isEnabled() && (toggleInterceptor == null || toggleInterceptor.canToggle())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    touchDownX = event.getX();
                    // Returning false on a down outside the disc declines the gesture, so its
                    // later events are not delivered to this view.
                    if (isTouchInside()) {
                        touchDownTime = SystemClock.elapsedRealtime();
                    } else {
                        return false;
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture is not a tap.
                    break;
                case MotionEvent.ACTION_UP:
                    if (handleTouchUp(event)) {
                        return true;
                    }

                    break;
                default:
                    break;
            }
        } else {
            processed = false;
        }

        return processed;
    }

    private boolean isTouchInside() {
        // Distance from the view center compared with the disc radius; e.g. center (100,100) and
        // touch (130,140) give dx 30, dy 40 and distance 50, which is inside when baseRadius is
        // 75.
        float dx = Math.abs(touchDownX - (viewWidth >>> 1));
        float dy = Math.abs(touchDownY - (viewHeight >>> 1));
        return Math.sqrt(dx * dx + dy * dy) <= baseRadius;
    }

    private boolean handleTouchUp(MotionEvent event) {
        boolean processed = false;

        float dx = event.getX() - touchDownX;
        float dy = event.getY() - touchDownY;

        long elapsedTime = SystemClock.elapsedRealtime() - touchDownTime;
        // A tap must stay under the slop on both axes and last under 500 ms; with slop 24, a 10px
        // move in 300 ms toggles, while a release after 600 ms does not.
        if (Math.abs(dx) < touchSlop
                && Math.abs(dy) < touchSlop
                && elapsedTime < 500) {
            // Removing a pending post first keeps rapid repeats from queueing several animator
            // starts.
            removeCallbacks(pressAnimator);
            post(pressAnimator);

            if (toggleListener != null) {
                toggleListener.onToggle();
            }
            processed = true;

        }

        return processed;
    }

    private void performToggle() {
        removeCallbacks(pressAnimator);
        post(pressAnimator);

        if (toggleListener != null) {
            toggleListener.onToggle();
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = right - left;
        viewHeight = bottom - top;
        // Subtracting the stroke width keeps the ring, whose stroke is centered on the path,
        // inside the bounds; e.g. a 200x180 view with a 6px stroke gives (180-6)/2 = 87, and at
        // density 3 baseRadius is 87-12 = 75.
        strokeRadius = (Math.min(viewWidth, viewHeight) - strokeWidth) / 2f;
        baseRadius = strokeRadius - dpToPx(4);
        currentRadius = baseRadius;

        // The animator is rebuilt on every layout so the press shrink matches the current radius.
        pressAnimator.prepareAnimation(baseRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hCenter = viewWidth >>> 1;
        int vCenter = viewHeight >>> 1;

        // One Paint serves both fill and ring, so style, width and color are set before each
        // circle.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        canvas.drawCircle(hCenter, vCenter, currentRadius, fillPaint);

        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(strokeColor);
        canvas.drawCircle(hCenter, vCenter, strokeRadius, fillPaint);

        if (!TextUtils.isEmpty(text)) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, hCenter, vCenter + textHeight / 2, textPaint);
        }
    }

    public void setOnToggleListener(CaptureToggleListener listener) {
        this.toggleListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running press animation and drops any pending post so no further redraws are
        // triggered after detach.
        pressAnimator.cancelAnimation();
        removeCallbacks(pressAnimator);
    }

    public void setOnToggleInterceptor(VideoToggle.Interceptor interceptor) {
        toggleInterceptor = interceptor;
    }

    private class PressAnimator implements Runnable {
        private ValueAnimator animator;

        void prepareAnimation(float baseRadius) {
            // Shrinks to 95% over 80 ms, then REVERSE with one repeat returns it to the base, 160
            // ms in all; e.g. 75 goes to 71.25 and back.
            animator = ValueAnimator.ofFloat(baseRadius, baseRadius * 0.95f);
            animator.setDuration(80);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the animated radius and requests a redraw, which onDraw
                    // uses for the disc.
                    currentRadius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        @Override
        public void run() {
            animator.start();
        }

        void cancelAnimation() {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    public interface CaptureToggleListener {
        void onToggle();
    }
}
