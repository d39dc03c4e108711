/*
 * Draws a round toggle view and tells a quick tap from a held press. A tap inside the resting
 * circle pulses the disc and calls onClick. Holding for 500 ms posts a record sequence: the disc
 * grows, then an arc sweeps clockwise over 10.5 s. On release or completion the view reports a
 * time on a 0 to 10 scale, then the disc shrinks back. expand() and the collapse methods rotate a
 * four-armed mark cut out of the disc, and while that mark shows, a tap collapses it. Each
 * animator writes shared fields and invalidates, and onDraw reads those fields and flags to choose
 * what to paint.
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

public class MediaToggle extends View {
    /**
     * 起始位置悬浮气泡最终半径
     **/
    private float maxBgRadius = 134f;
    /**
     * 起始位置悬浮气泡半径
     **/
    private float normalBgRadius = 90f;
    /**
     * 录制环宽度
     **/
    private float strokeWidth = 15f;
    /**
     * 背景颜色
     **/
    private int backgroundColor = Color.WHITE;
    /**
     * 游标环的颜色
     **/
    private int ringColor = Color.BLUE;
    /**
     * 圆弧颜色
     **/
    private int arcColor = Color.rgb(0, 221, 0);

    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;
    private ToggleListener listener;
    private PorterDuffXfermode xfermode;
    private DisplayMetrics displayMetrics;
    private ToggleInterceptor interceptor;

    private RecordRunnable recordRunnable;
    private ExpandRunnable expandRunnable;
    private CollapseRunnable collapseRunnable;

    /**
     * Radius the background disc is drawn at. The pulse, grow and shrink animators write it.
     */
    private float currentRadius;
    private float ringRadius;
    private RectF arcBounds;
    /**
     * Runs from 0 to 45 degrees, written by the expand and collapse animators to turn the stop
     * mark's arms.
     */
    private int rotationAngle;
    /**
     * Runs from 0 to 360 and gives the recording arc's sweep. Divided by 36 it gives the reported
     * time, so 180 degrees reads as 5.0.
     */
    private int sweepAngle;
    /**
     * recording, showRing and showingStopIcon pick what onDraw paints over the disc. The stop mark
     * takes priority over the arc, and the arc over the ring.
     */
    private boolean recording;
    private boolean showRing = true;
    private boolean showingStopIcon;
    /**
     * Set by animateCollapse. When true, the collapse animation skips listener.onStopped.
     */
    private boolean suppressCallback;

    /**
     * pressTime, downX and downY come from ACTION_DOWN and are compared on release to decide
     * whether the gesture was a tap.
     */
    private long pressTime;
    private float downX;
    private float downY;
    private int touchSlop;
    private PulseRunnable pulseRunnable;
    /**
     * When false, a held press never posts the record sequence, and releases that are not taps are
     * consumed without further action.
     */
    private boolean recordEnabled = true;
    private boolean handleVolumeKey = false;

    public MediaToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MediaToggle(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        displayMetrics = getResources().getDisplayMetrics();
        // Each attribute that is present overrides the matching default above, and absent ones
        // keep it.
        TypedArray tya = context.obtainStyledAttributes(attrs, R.styleable.MediaToggle);
        int itemCount = tya.getIndexCount();
        for (int i = 0; i < itemCount; i++) {
            int attr = tya.getIndex(i);
            // attribute indices within R.styleable.MediaToggle
            switch (attr) {
            case 0:
                backgroundColor = tya.getColor(attr, backgroundColor);
                break;

            case 1:
                maxBgRadius = tya.getDimension(attr, maxBgRadius);
                break;

            case 2:
                normalBgRadius = tya.getDimension(attr, normalBgRadius);
                break;

            case 3:
                arcColor = tya.getColor(attr, arcColor);
                break;

            case 5:
                ringColor = tya.getColor(attr, ringColor);
                break;

            default:
                break;
            }
        }
        tya.recycle();

        // The grow animation runs from normalBgRadius up to maxBgRadius, and measuring uses
        // maxBgRadius, so a smaller maximum is rejected.
        if (maxBgRadius < normalBgRadius) {
            throw new IllegalArgumentException("MaxBgRadius cannot be less than NormalBgRadius");
        }

        currentRadius = normalBgRadius;
        ringRadius = normalBgRadius + dpToPx(4f);

        // The runnables are built only after the attributes are read, because their animators
        // capture normalBgRadius, maxBgRadius and strokeWidth as fixed start and end values.
        recordRunnable = new RecordRunnable();
        expandRunnable = new ExpandRunnable();
        collapseRunnable = new CollapseRunnable();
        pulseRunnable = new PulseRunnable();

        paint = new Paint();
        paint.setAntiAlias(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_OUT with a transparent paint makes each stroke's output transparent, so the stop
        // mark's arms are cut out of the disc rather than painted on it.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        arcBounds = new RectF();

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
    }

    /**
     * 处理音量键按下事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only volume up or down is handled, only after setHandleVolumeKey(true), and only while
        // visible. Every other key goes to the default handling.
        if (!handleVolumeKey || !(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                || getVisibility() != View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }

        // If the interceptor blocks or ClickGuard.isFastClick() returns true, the key is left
        // unconsumed without toggling.
        if ((interceptor != null && interceptor.shouldIntercept()) || ClickGuard.isFastClick()) {
            return false;
        }
        triggerToggle();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the view is disabled or intercepted, no event is consumed, so no down is stored
        // and no press is scheduled.
        boolean handled = isEnabled() && (interceptor == null || !interceptor.shouldIntercept());
        if (!handled) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            downX = event.getX();
            // A down outside the resting circle returns false, so the rest of that gesture is not
            // delivered to this view.
            if (isTouchInside()) {
                pressTime = SystemClock.elapsedRealtime();
                schedulePress();
            } else {
                return false;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Removes a record sequence that has not yet run, so a press shorter than 500 ms never
            // starts recording.
            removeCallbacks(recordRunnable);
            // The || short-circuits: while record animations run, isClick is not evaluated. Its
            // onClick or collapse side effects therefore happen only on a release when nothing is
            // animating.
            if (recordRunnable.isAnimating() || !isClick(event)) {
                if (!recordEnabled) {
                    return true;
                }
                if (recordRunnable.isAnimating()) {
                    // A release at sweepAngle 10 gives time ≈ 0.28, so the stop is deferred until
                    // the ring update passes 0.5, at sweepAngle 19. A release during the grow
                    // phase (sweepAngle 0), or at or past 0.5, cancels at once.
                    float time = (float) sweepAngle / 360f * 10f;
                    if (sweepAngle > 0 && time < 0.5f) {
                        recordRunnable.requestStop();
                    } else {
                        // Cancelling the AnimatorSet still fires its end listener, which reports
                        // the result and starts the shrink.
                        recordRunnable.cancelAnimation();
                    }
                }
            }
            break;
        }

        return true;
    }

    private boolean isTouchInside() {
        // Measures distance from the centre, using integer-halved width and height. With a 268 px
        // view and radius 90, a touch at (200, 134) is 66 px away and counts as inside.
        float offsetX = Math.abs(downX - (getWidth() / 2));
        float offsetY = Math.abs(downY - (getHeight() / 2));
        double radius = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        return radius <= normalBgRadius;
    }

    /**
     * A tap needs movement under touchSlop on both axes and under 500 ms since the down. On a tap
     * it acts at once: with the stop mark shown it collapses it and fires onStopped, otherwise it
     * restarts the pulse and calls onClick.
     */
    private boolean isClick(MotionEvent event) {
        boolean isClick = false;
        float xDelta = event.getX() - downX;
        float yDelta = event.getY() - downY;
        if (Math.abs(xDelta) < touchSlop && Math.abs(yDelta) < touchSlop) {
            long now = SystemClock.elapsedRealtime();
            if (now - pressTime < 500) {
                isClick = true;
                if (showingStopIcon) {
                    animateCollapse(false);
                } else if (listener != null) {
                    removeCallbacks(pulseRunnable);
                    post(pulseRunnable);
                    listener.onClick();
                }
            }
        }
        return isClick;
    }

    public void setHandleVolumeKey(boolean handle) {
        handleVolumeKey = handle;
    }

    /**
     * The volume key path mirrors a tap, but only when neither the stop mark nor recording is
     * active. It never collapses the stop mark.
     */
    private void triggerToggle() {
        if (!showingStopIcon && !recording && listener != null) {
            // Removing before posting keeps at most one queued pulse when taps come quickly.
            removeCallbacks(pulseRunnable);
            post(pulseRunnable);
            listener.onClick();
        }
    }

    private void schedulePress() {
        // No record sequence is scheduled while the stop mark shows, so a press there can only
        // become a tap.
        if (recordEnabled && !showingStopIcon) {
            postDelayed(recordRunnable, 500);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a square of twice maxBgRadius (268 px with the defaults) so the grown disc and
        // the arc fit. resolveSizeAndState still lets the parent's spec limit it.
        int desireSize = (int) (maxBgRadius * 2);
        setMeasuredDimension(resolveSizeAndState(desireSize, widthMeasureSpec, 0),
                resolveSizeAndState(desireSize, heightMeasureSpec, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas.getDrawFilter() == null) {
            canvas.setDrawFilter(drawFilter);
        }

        int width = getWidth();
        int height = getHeight();
        int centerX = width >>> 1;
        int centerY = height >>> 1;

        // 背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawCircle(centerX, centerY, currentRadius, paint);
        // 圆弧/游标环/终止按钮
        if (showingStopIcon) {
            paint.setXfermode(xfermode);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.TRANSPARENT);
            for (int degrees = 0; degrees < 4; degrees++) {
                canvas.save();
                canvas.rotate(rotationAngle + degrees * 90, centerX, centerY);
                canvas.drawLine(centerX, centerY, centerX + (currentRadius / 2), centerY, paint);
                canvas.restore();
            }
            // The xfermode is cleared so later draws with the shared paint composite normally.
            paint.setXfermode(null);
        } else if (recording) {
            // Insetting by (strokeWidth - 1) / 2, which is 7 px with the default width, keeps the
            // stroke from being clipped at the view's edges.
            arcBounds.set((strokeWidth - 1) / 2f + 0, (strokeWidth - 1) / 2f + 0, width - (strokeWidth - 1) / 2f,
                    height - (strokeWidth - 1) / 2f);
            paint.setColor(arcColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStrokeWidth(strokeWidth);
            // Starts at -90 degrees, the top, and grows clockwise by sweepAngle.
            canvas.drawArc(arcBounds, -90f, sweepAngle, false, paint);
        } else if (showRing) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dpToPx(2f));
            paint.setColor(ringColor);
            canvas.drawCircle(centerX, centerY, ringRadius, paint);
        }
    }

    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    public void setOnToggleListener(ToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Diameter of the resting disc, not the measured view width.
     */
    public float getNormalWidth() {
        return normalBgRadius * 2;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling a running sequence still fires its end listener. Detaching mid-recording
        // therefore reports a finished or cancelled result and starts the shrink.
        recordRunnable.cancelAnimation();
        removeCallbacks(recordRunnable);
    }

    public void expand() {
        // Cancels both rotation animators and any pending posts first, so only this request runs.
        // Cancelling a collapse fires its end listener, which clears showingStopIcon before the
        // expand start sets it again.
        expandRunnable.cancelAnimation();
        removeCallbacks(expandRunnable);
        collapseRunnable.cancelAnimation();
        removeCallbacks(collapseRunnable);
        post(expandRunnable);
    }

    public void collapse() {
        // Passes true, which sets suppressCallback, so this collapse does not call onStopped.
        animateCollapse(true);
    }

    public void collapseSilently() {
        // Passes false, so this path and a tap on the stop mark both call onStopped when the
        // collapse starts.
        animateCollapse(false);
    }

    private void animateCollapse(boolean animated) {
        suppressCallback = animated;
        expandRunnable.cancelAnimation();
        removeCallbacks(expandRunnable);
        collapseRunnable.cancelAnimation();
        removeCallbacks(collapseRunnable);
        post(collapseRunnable);
    }

    public void setOnToggleInterceptor(ToggleInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    private float dpToPx(float dp) {
        return dp * displayMetrics.density;
    }

    private class ExpandRunnable implements Runnable {
        /**
         * Rotates the stop mark from 0 to 45 degrees over 240 ms with a bounce. The mark appears
         * and the ring hides as soon as the animation starts.
         */
        ValueAnimator animator = ValueAnimator.ofInt(0, 45);

        ExpandRunnable() {
            animator.setDuration(240);
            animator.setInterpolator(new BounceInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotationAngle = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    showRing = false;
                    showingStopIcon = true;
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

    private class CollapseRunnable implements Runnable {
        /**
         * Rotates back from 45 to 0. onStopped fires at the start unless suppressed, while the
         * mark stays drawn until the end, when the ring returns.
         */
        ValueAnimator animator = ValueAnimator.ofInt(45, 0);

        CollapseRunnable() {
            animator.setDuration(240);
            animator.setInterpolator(new BounceInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotationAngle = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (!suppressCallback && listener != null) {
                        listener.onStopped();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showingStopIcon = false;
                    showRing = true;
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

    private class PulseRunnable implements Runnable {
        private ValueAnimator animator;

        PulseRunnable() {
            // With radius 90, the disc shrinks to 85.5 in 80 ms and, through one reversed repeat,
            // returns to 90, taking 160 ms in all.
            float pulseRadius = normalBgRadius * 0.95f;
            animator = ValueAnimator.ofFloat(normalBgRadius, pulseRadius);
            animator.setDuration(80);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentRadius = (Float) (animation.getAnimatedValue());
                    invalidate();
                }
            });
        }

        @Override
        public void run() {
            animator.start();
        }
    }

    private class RecordRunnable implements Runnable {
        private ValueAnimator growAnimator;
        private ValueAnimator ringAnimator;
        private ValueAnimator shrinkAnimator;

        private AnimatorSet sequence;
        private boolean stopRequested;

        RecordRunnable() {
            // Grows the disc from the resting radius to the maximum in 80 ms before the arc
            // starts.
            growAnimator = ValueAnimator.ofFloat(normalBgRadius, maxBgRadius);
            growAnimator.setDuration(80);
            growAnimator.setInterpolator(new AccelerateInterpolator());
            growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentRadius = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            // A full circle takes 10500 ms at a linear rate, about 34 degrees per second.
            ringAnimator = ValueAnimator.ofInt(0, 360);
            ringAnimator.setDuration(10500);
            ringAnimator.setInterpolator(new LinearInterpolator());
            ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (Integer) (animation.getAnimatedValue());
                    float time = (float) sweepAngle / 360f * 10f;
                    // After requestStop, the sweep keeps going until time passes 0.5. Cancelling
                    // here skips that frame's invalidate and lets the set's end listener report
                    // the time.
                    if (stopRequested && time > 0.5f) {
                        cancelAnimation();
                    } else {
                        invalidate();
                    }
                }
            });
            ringAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Recording starts only when the arc begins, after the grow phase. A release
                    // during the grow therefore reports onRecordCancelled with no onRecordStarted.
                    showRing = false;
                    recording = true;
                    if (listener != null) {
                        listener.onRecordStarted();
                    }
                }
            });

            // The shrink starts strokeWidth below the maximum radius (119 with the defaults) and
            // ends at the resting radius.
            shrinkAnimator = ValueAnimator.ofFloat(maxBgRadius - strokeWidth, normalBgRadius);
            shrinkAnimator.setDuration(80);
            shrinkAnimator.setInterpolator(new AccelerateInterpolator());
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentRadius = (Float) (animation.getAnimatedValue());
                    invalidate();
                }
            });
            shrinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showRing = true;
                }
            });

            sequence = new AnimatorSet();
            sequence.playSequentially(growAnimator, ringAnimator);
            // Runs on natural end and on cancel. A full 360 sweep reports 10.0, and a cancel at
            // sweepAngle 100 gives 2.777…, rounded half up to 2.78. sweepAngle 0 means the arc
            // never advanced, so a cancel is reported.
            sequence.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        if (sweepAngle > 0) {
                            float time = (float) sweepAngle / 360f * 10f;
                            BigDecimal bigDecimal = new BigDecimal(time);
                            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                            listener.onRecordFinished(bigDecimal.floatValue());
                        } else {
                            listener.onRecordCancelled();
                        }
                    }
                    // State is reset before the shrink, so onDraw stops drawing the arc and the
                    // next press starts from zero.
                    stopRequested = false;
                    recording = false;
                    sweepAngle = 0;
                    shrinkAnimator.start();
                }
            });
        }

        @Override
        public void run() {
            sequence.start();
        }

        /**
         * Counts the shrink too, so a release during the shrink skips tap handling.
         */
        boolean isAnimating() {
            return sequence.isRunning() || shrinkAnimator.isRunning();
        }

        /**
         * Only the grow and arc set is cancelled. A running shrink is left to finish.
         */
        void cancelAnimation() {
            if (sequence.isRunning()) {
                sequence.cancel();
            }
        }

        /**
         * Only sets the flag. The ring update listener cancels once time passes 0.5.
         */
        void requestStop() {
            stopRequested = true;
        }
    }

    /**
     * Returning true blocks touch handling and volume key toggling.
     */
    public interface ToggleInterceptor {
        boolean shouldIntercept();
    }

    /**
     * onClick comes from taps and volume keys, and onRecordStarted when the arc begins.
     * onRecordFinished or onRecordCancelled fires when the record set ends, and onStopped at the
     * start of an unsuppressed collapse.
     */
    public interface ToggleListener {
        void onStopped();

        void onClick();

        void onRecordStarted();

        void onRecordCancelled();

        void onRecordFinished(float endTime);
    }

    /**
     * Empty implementations, so callers override only the callbacks they need.
     */
    public static class ToggleListenerAdapter implements ToggleListener {

        @Override
        public void onStopped() {

        }

        @Override
        public void onClick() {

        }

        @Override
        public void onRecordStarted() {

        }

        @Override
        public void onRecordFinished(float endTime) {

        }

        @Override
        public void onRecordCancelled() {

        }

    }
}
