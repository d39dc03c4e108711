/*
 * A round camera shutter button that draws itself in four visual states and turns taps, long
 * presses and, when enabled, volume keys into recording callbacks on a ToggleListener. A touch
 * down inside the circle posts a ProgressAnimation runnable 500 ms later, so holding starts a
 * 360-degree progress sweep and releasing ends it, while short taps go through handleClick
 * instead. ForwardAnimation and ReverseAnimation, started by reset and stop, rotate a cross cut
 * into the fill, and RadiusAnimation pulses the fill on press. The animations share the view's
 * radius, angle and state fields, which onDraw reads on each invalidate.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ClickGuard;

import java.math.BigDecimal;

public class MediaToggle2 extends View {

    /**
     * Half of the desired width and height reported by onMeasure, not used in drawing; the
     * defaults here are raw pixels, and XML values arrive through getDimension already in pixels.
     */
    private float maxBgRadius = 134.f;
    /**
     * Resting radius of the filled circle and of the touch target in isTouchInside; it must not
     * exceed maxBgRadius, which initialize enforces.
     */
    private float normalBgRadius = 90.f;
    private float strokeWidth = 15.f;
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLUE;
    private int progressColor = Color.rgb(0, 0xdd, 0);

    private Paint mPaint;
    /**
     * Radius onDraw fills with; the radius animators move it, and it starts at normalBgRadius.
     */
    private float currentBgRadius;
    /**
     * Degrees of the progress arc, 0 to 360, written by the sweep animator and reset to 0 when the
     * sweep ends.
     */
    private int sweepAngle;
    /**
     * Rotation in degrees, 0 to 45, of the cross drawn in the reversing state.
     */
    private int rotation;

    private ReverseAnimation reverseAnimation;
    private ProgressAnimation mProgressAnimation;
    private RadiusAnimation mRadiusAnimation;

    private boolean idle;
    private boolean recording;
    /**
     * While true, onDraw shows the cross, a tap stops instead of pressing, and a touch down
     * schedules no recording.
     */
    private boolean reversing;
    private boolean recordEnabled;
    /**
     * When true, the next reverse animation start skips onStopped; set by stopWith.
     */
    private boolean suppressStartCallback;

    private float ringRadius;
    private PaintFlagsDrawFilter drawFilter;
    private PorterDuffXfermode xfermode;
    private RectF arcRect;

    private DisplayMetrics displayMetrics;
    private long touchDownTime;
    private float downX;
    private float downY;
    private int touchSlop;
    private ToggleListener listener;
    /**
     * Set from outside; when the progress set ends with it true and a listener is attached,
     * onRecordStop replaces the finished or cancel callback and the flag is cleared.
     */
    private boolean pendingStop;
    private boolean handleVolumeKey = false;
    private ToggleInterceptor interceptor;
    private boolean active = false;
    /**
     * Wall-clock time of the last ACTION_UP or ACTION_CANCEL, used by the 500 ms double-tap guard
     * in onTouchEvent.
     */
    private long lastClickTime = 0;

    public MediaToggle2(Context context) {
        this(context, null);
    }

    public MediaToggle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        idle = true;
        recordEnabled = true;
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        displayMetrics = getResources().getDisplayMetrics();
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MediaToggle);
        int count = t.getIndexCount();
        // Only attributes present in XML are visited, so absent ones keep the field defaults
        // above.
        for (int i = 0; i < count; i++) {
            int attr = t.getIndex(i);
            // indices into R.styleable.MediaToggle
            switch (attr) {
                case 2:
                    normalBgRadius = t.getDimension(attr, normalBgRadius);
                    break;
                case 1:
                    maxBgRadius = t.getDimension(attr, maxBgRadius);
                    break;
                case 0:
                    fillColor = t.getColor(attr, fillColor);
                    break;
                case 5:
                    strokeColor = t.getColor(attr, strokeColor);
                    break;
                case 3:
                    progressColor = t.getColor(attr, progressColor);
                    break;
            }
        }
        t.recycle();

        // Checked only after all attributes are read; e.g. a normal radius of 90 with a max of 80
        // throws.
        if (maxBgRadius < normalBgRadius) {
            throw new IllegalArgumentException("MaxBgRadius cannot be less than NormalBgRadius");
        }
        currentBgRadius = normalBgRadius;
        // The ring sits 4 dp outside the fill; at density 3 and a normal radius of 90 px it is 102
        // px.
        ringRadius = normalBgRadius + dp(4);

        // Created after the attributes are read because the progress and radius animators capture
        // normalBgRadius in their constructors.
        mProgressAnimation = new ProgressAnimation();
        forwardAnimation = new ForwardAnimation();
        reverseAnimation = new ReverseAnimation();
        mRadiusAnimation = new RadiusAnimation();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Adds anti-aliasing and bitmap filtering to every draw on a canvas that has no filter of
        // its own.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_OUT keeps only the source where drawn, so a transparent stroke clears the pixels
        // under it; onDraw uses this to cut the cross out of the fill.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        arcRect = new RectF();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Scaled slop in pixels; movement below it on both axes still counts as a tap in
        // handleClick.
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Volume up and down act as a press only when enabled with setHandleVolumeKey and the view is
     * visible; they never start a recording, since triggerPress only pulses and calls onPress.
     * Other keys go to View.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (handleVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && getVisibility() == View.VISIBLE) {
            // Returning false when the interceptor vetoes leaves the key unhandled.
            if (interceptor != null && interceptor.intercept()) {
                return false;
            }
            // Presses that ClickGuard reports as too fast are also left unhandled.
            if (ClickGuard.isFastClick()) {
                return false;
            }
            triggerPress();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * A down inside the circle arms a recording 500 ms later; an up either swallows a quick second
     * tap, treats a short still touch as a tap, or ends a running sweep while enforcing a minimum
     * length.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The interceptor is asked on every event, so it can veto a gesture midway, before the up
        // handling runs.
        if (interceptor != null && interceptor.intercept()) {
            return false;
        }

        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();

                if (isTouchInside()) {
                    touchDownTime = SystemClock.elapsedRealtime();
                    scheduleProgress();
                } else {
                    // Returning false for a down outside the circle means the later events of that
                    // gesture are not delivered here.
                    handled = false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // An up within 500 ms of the previous up only drops the pending long press and is
                // swallowed; e.g. ups at 1000 and 1300 ms are 300 apart, so the second does
                // nothing, not even stop a recording.
                long currentClickTime = System.currentTimeMillis();
                long diffClickTime = currentClickTime - lastClickTime;
                lastClickTime = currentClickTime;
                if (lastClickTime > 0 && diffClickTime < 500) {
                    removeCallbacks(mProgressAnimation);
                    return true;// 防止双击
                }

                // Releasing before the 500 ms delay cancels the long press, so the sweep never
                // starts.
                removeCallbacks(mProgressAnimation);
                // Tap handling runs only when no sweep or radius reset is in progress; a consumed
                // tap returns early only while recording is disabled and not recording, otherwise
                // it falls through to the checks below.
                if (!mProgressAnimation.isRunning()) {
                    if (handleClick(event) && !recordEnabled && !recording) {
                        return true;
                    }
                }
                if (mProgressAnimation.isRunning()) {
                    // The full 360 degrees maps to 10; e.g. 45 degrees gives 1.25, below the 1.8
                    // minimum, so the sweep keeps running with a stop request until the angle
                    // reaches 65, about 1.81.
                    float progress = ((float) sweepAngle / 360) * 10;
                    if (sweepAngle > 0 && progress < 1.8f) {
                        mProgressAnimation.requestStop();
                        return true;
                    }
                    // Cancelling the set runs its end listener, which reports the result and
                    // resets recording.
                    mProgressAnimation.cancelSweep();
                }
                break;
        }
        return handled;
    }

    /**
     * Compares the down point's distance from the center with normalBgRadius; e.g. in a 268 px
     * square the center is 134, and a down at (200, 134) is 66 px away, inside a 90 px circle.
     */
    private boolean isTouchInside() {
        float rx = Math.abs(downX - getWidth() / 2);
        float ry = Math.abs(downY - getHeight() / 2);
        return Math.sqrt((rx * rx) + (ry * ry)) <= normalBgRadius;
    }

    /**
     * A tap needs less than touchSlop of travel on each axis and under 500 ms from down; it
     * returns true whenever these hold, even with no listener.
     */
    private boolean handleClick(MotionEvent event) {
        float rx = event.getX() - downX;
        float ry = event.getY() - downY;
        if (Math.abs(rx) < touchSlop && Math.abs(ry) < touchSlop && SystemClock.elapsedRealtime() - touchDownTime < 500) {
            // Tapping the cross stops it and reports onStopped.
            if (reversing) {
                stopWith(false);
            } else if (listener != null) {
                // When not active a tap only pulses the fill and calls onPress; when active and
                // not recording it arms a recording 500 ms later.
                if (!active) {
                    removeCallbacks(mRadiusAnimation);
                    post(mRadiusAnimation);
                    listener.onPress();
                } else if (!recording) {
                    postDelayed(mProgressAnimation, 500);
                }
            }
            return true;
        }
        return false;
    }

    public void setHandleVolumeKey(boolean handle) {
        handleVolumeKey = handle;
    }

    /**
     * Volume-key form of a tap: it does nothing while reversing, recording, active or without a
     * listener.
     */
    private void triggerPress() {
        if (!reversing && !recording && listener != null) {
            if (!active) {
                removeCallbacks(mRadiusAnimation);
                post(mRadiusAnimation);
                listener.onPress();
            }
        }
    }

    /**
     * Arms the long press; recordEnabled is checked here, while the active tap path in handleClick
     * posts the same runnable without checking it.
     */
    private void scheduleProgress() {
        if (recordEnabled && !reversing) {
            postDelayed(mProgressAnimation, 500);
        }
    }

    /**
     * Asks for a square of twice maxBgRadius, e.g. 268 px for the default, leaving room for larger
     * radii; the parent spec may still shrink it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (maxBgRadius * 2);
        int height = (int) (maxBgRadius * 2);
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    /**
     * Switches the resting look to a red fill and makes taps arm a recording instead of calling
     * onPress.
     */
    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /**
     * Branches are checked in priority order, so recording wins over reversing and reversing over
     * active; all share mPaint, so each sets the style, color and width it needs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas.getDrawFilter() == null) {
            canvas.setDrawFilter(drawFilter);
        }

        int width = getWidth();
        int height = getHeight();

        // The unsigned shift halves the size; for a 268 px view both centers are 134.
        int centerX = width >>> 1;
        int centerY = height >>> 1;

        if (recording) {

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);

            // Rounded square whose side equals normalBgRadius, e.g. 90 px, centered inside the
            // ring.
            RectF rectF = new RectF();
            rectF.set(centerX - normalBgRadius / 2, centerY - normalBgRadius / 2,
                    centerX + normalBgRadius / 2, centerY + normalBgRadius / 2);
            canvas.drawRoundRect(rectF, 20, 20, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(2));
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, ringRadius, mPaint);

            arcRect.set(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);
            mPaint.setColor(progressColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);
            mPaint.setStrokeWidth(dp(2));
            // Starts at -90 degrees, the top, and runs clockwise by sweepAngle, so a full sweep
            // closes the ring.
            canvas.drawArc(arcRect, -90, sweepAngle, false, mPaint);

        } else if (reversing) {

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(fillColor);

            canvas.drawCircle(centerX, centerY, currentBgRadius, mPaint);

            mPaint.setXfermode(xfermode);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(Color.TRANSPARENT);
            // Four strokes at 90 degree steps form a cross with arms half the radius long, turned
            // by the animated rotation.
            for (int i = 0; i < 4; i++) {
                canvas.save();
                canvas.rotate(rotation + i * 90, centerX, centerY);
                canvas.drawLine(centerX, centerY, centerX + currentBgRadius / 2, centerY, mPaint);
                canvas.restore();
            }
            // Cleared because mPaint is reused; left set, the next frame's fill would erase
            // instead of paint.
            mPaint.setXfermode(null);

        } else if (active) {

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);
            canvas.drawCircle(centerX, centerY, currentBgRadius, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(2));
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, ringRadius, mPaint);

        } else {

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(fillColor);
            canvas.drawCircle(centerX, centerY, currentBgRadius, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(2));
            mPaint.setColor(strokeColor);
            canvas.drawCircle(centerX, centerY, ringRadius, mPaint);
        }
    }

    /**
     * Read only by scheduleProgress and the early return in onTouchEvent; a sweep already running
     * is unaffected.
     */
    public void setRecordEnabled(boolean enabled) {
        this.recordEnabled = enabled;
    }

    public void setOnToggleListener(ToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Diameter of the resting fill, e.g. 180 px for a 90 px radius.
     */
    public float getNormalWidth() {
        return normalBgRadius * 2;
    }

    /**
     * Cancelling the sweep here still runs its end listener, so a detach mid-recording reports a
     * result; the pending long press is dropped too.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mProgressAnimation.cancelSweep();
        removeCallbacks(mProgressAnimation);
    }

    /**
     * Enters the cross state: both rotation animators are cancelled and unposted before the
     * forward one is posted, so only one runs; cancelling a running reverse sets reversing false
     * just before the forward start sets it true again.
     */
    public void reset() {
        forwardAnimation.cancelAnimation();
        removeCallbacks(forwardAnimation);
        reverseAnimation.cancelAnimation();
        removeCallbacks(reverseAnimation);
        post(forwardAnimation);
    }

    public void stop() {
        stopWith(false);
    }

    public void stopSilently() {
        stopWith(true);
    }

    /**
     * Cancelling the sweep at once makes its end listener see the new flag; true yields
     * onRecordStop instead of a finished or cancel result.
     */
    public void setPendingStop(boolean pendingStop) {
        this.pendingStop = pendingStop;
        mProgressAnimation.cancelSweep();
        removeCallbacks(mProgressAnimation);
    }

    /**
     * Leaves the cross state by rotating from 45 to 0; the flag decides whether onStopped fires
     * when that starts.
     */
    private void stopWith(boolean silent) {
        suppressStartCallback = silent;
        forwardAnimation.cancelAnimation();
        removeCallbacks(forwardAnimation);
        reverseAnimation.cancelAnimation();
        removeCallbacks(reverseAnimation);
        post(reverseAnimation);
    }

    public void setOnToggleInterceptor(ToggleInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Converts dp to pixels with the display density; e.g. 4 dp at density 2.5 is 10 px.
     */
    private float dp(float dp) {
        return dp * displayMetrics.density;
    }

    private ForwardAnimation forwardAnimation;

    /**
     * Rotates the cross from 0 to 45 degrees over 240 ms with a bounce; reset posts it as a
     * Runnable.
     */
    private class ForwardAnimation implements Runnable {

        private ValueAnimator animator;

        ForwardAnimation() {
            animator = ValueAnimator.ofInt(0, 45);
            animator.setDuration(240);
            animator.setInterpolator(new BounceInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotation = (int) animation.getAnimatedValue();
                    invalidate();
                }

            });
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    idle = false;
                    // reversing is set when this animation starts and stays true until the reverse
                    // animation ends.
                    reversing = true;
                }

            });
        }

        @Override
        public void run() {
            animator.start();
        }

        void cancelAnimation() {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }

    }

    private class ReverseAnimation implements Runnable {

        private ValueAnimator animator;

        ReverseAnimation() {
            animator = ValueAnimator.ofInt(45, 0);
            animator.setDuration(240);
            animator.setInterpolator(new BounceInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotation = (int) animation.getAnimatedValue();
                    invalidate();
                }

            });
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // A silent stop skips onStopped. suppressStartCallback stays as last set until
                    // the next stopWith.
                    if (!suppressStartCallback && listener != null) {
                        listener.onStopped();
                    }
                }

                // Also runs when cancelAnimation cancels it, so a cancelled reverse still leaves
                // the cross state.
                @Override
                public void onAnimationEnd(Animator animation) {
                    reversing = false;
                    idle = true;
                }

            });
        }

        @Override
        public void run() {
            animator.start();
        }

        void cancelAnimation() {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }

    }

    /**
     * Runs the recording sweep inside an AnimatorSet whose end listener reports the result and
     * then plays a short radius reset. Touch release and setPendingStop both end it through
     * cancelSweep.
     */
    private class ProgressAnimation implements Runnable {

        private ValueAnimator sweepAnimator;
        private ValueAnimator radiusAnimator;
        private AnimatorSet progressAnimationSet;
        /**
         * Set when release came before the 1.8 minimum; the update listener then ends the sweep
         * once that value is passed.
         */
        private boolean stopPending;

        ProgressAnimation() {
            sweepAnimator = ValueAnimator.ofInt(0, 360);
            // 360 degrees over 10,500 ms, linear, so each degree takes about 29 ms and the
            // 65-degree minimum arrives near 1.9 s.
            sweepAnimator.setDuration(10000 + 500);
            sweepAnimator.setInterpolator(new LinearInterpolator());
            sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (int) animation.getAnimatedValue();
                    float progress = ((float) sweepAngle / 360) * 10;
                    // Returns without invalidating, since cancelSweep's end listener resets the
                    // angle and recording.
                    if (stopPending && progress > 1.8f) {
                        cancelSweep();
                        return;
                    }
                    invalidate();
                }

            });
            sweepAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The view counts as recording from the moment the posted runnable starts the
                    // set, before any angle has advanced.
                    idle = false;
                    recording = true;
                    if (listener != null) {
                        listener.onRecordStart();
                    }
                }

            });

            // Animates from normalBgRadius to itself, restoring the fill to rest over 80 ms; while
            // it runs isRunning stays true, which blocks tap handling.
            radiusAnimator = ValueAnimator.ofFloat(normalBgRadius, normalBgRadius);
            radiusAnimator.setDuration(80);
            radiusAnimator.setInterpolator(new AccelerateInterpolator());
            radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentBgRadius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            radiusAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    idle = true;
                }

            });

            progressAnimationSet = new AnimatorSet();
            progressAnimationSet.playSequentially(sweepAnimator);
            progressAnimationSet.addListener(new AnimatorListenerAdapter() {

                // Runs on the natural end at 360 degrees and on every cancel; with no listener
                // only the reset below happens.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        if (pendingStop) {
                            listener.onRecordStop();
                            stopPending = false;
                            recording = false;
                            sweepAngle = 0;
                            radiusAnimator.start();
                            pendingStop = false;
                            return;
                        }
                        // A non-zero angle is reported rounded to two places, e.g. 90 degrees
                        // gives 2.50 and a full sweep 10.00; an angle of 0 means no frame advanced
                        // and counts as cancel.
                        if (sweepAngle > 0) {
                            float progress = ((float) sweepAngle / 360) * 10;
                            BigDecimal bigDecimal = new BigDecimal(progress).setScale(2, BigDecimal.ROUND_HALF_UP);
                            listener.onRecordFinished(bigDecimal.floatValue());
                        } else {
                            listener.onRecordCancel();
                        }
                    }
                    stopPending = false;
                    recording = false;
                    sweepAngle = 0;
                    radiusAnimator.start();
                }

            });
        }

        @Override
        public void run() {
            progressAnimationSet.start();
        }

        /**
         * Also true during the 80 ms radius reset, so an up in that window skips tap handling.
         */
        boolean isRunning() {
            return progressAnimationSet.isRunning() || radiusAnimator.isRunning();
        }

        /**
         * Cancels only a running set, and cancelling runs the end listener, the one place results
         * are reported.
         */
        void cancelSweep() {
            if (progressAnimationSet.isRunning()) {
                progressAnimationSet.cancel();
            }
        }

        void requestStop() {
            stopPending = true;
        }

    }

    /**
     * Press pulse: shrinks the fill to 95 percent over 80 ms and reverses once, e.g. 90 to 85.5
     * and back in 160 ms.
     */
    private class RadiusAnimation implements Runnable {

        private ValueAnimator animator;

        RadiusAnimation() {
            animator = ValueAnimator.ofFloat(normalBgRadius, normalBgRadius * 0.95f);
            animator.setDuration(80);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentBgRadius = (float) animation.getAnimatedValue();
                    invalidate();
                }

            });
        }

        @Override
        public void run() {
            animator.start();
        }

    }

    /**
     * For each sweep onRecordStart comes first, and when the sweep ends exactly one of
     * onRecordStop, onRecordFinished or onRecordCancel follows; onStopped marks leaving the cross
     * state.
     */
    public static interface ToggleListener {

        void onPress();
        void onRecordStart();
        void onRecordCancel();
        /**
         * The value is the 0 to 10 progress figure rounded to two decimals, not milliseconds.
         */
        void onRecordFinished(float duration);
        void onRecordStop();
        void onStopped();
    }

    /**
     * Returning true makes touch and volume key handling give up before changing any state.
     */
    public static interface ToggleInterceptor {

        boolean intercept();

    }

}
