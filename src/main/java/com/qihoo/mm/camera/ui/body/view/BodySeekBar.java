/*
 * A horizontal slider drawn on a canvas: a translucent track, an active segment from a start dot
 * to the thumb, and the thumb circle, plus a halo while pressed. With startFrom 1 the start dot
 * sits mid-track and progress runs -100..100; otherwise it sits at the left end and progress runs
 * 0..100. onSizeChanged builds the geometry and sets laidOut, and only after that does setProgress
 * move the thumb; values set earlier are stored and applied then. A drag that starts on the thumb
 * moves it by the finger's x delta, turns its position back into progress and reports to a
 * StretchCallback through onSketchStart, onLineMoved, onRangeChanged and onSketchEnd.
 */
package com.qihoo.mm.camera.ui.body.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class BodySeekBar extends View {

    private Paint thumbPaint;
    private Paint progressPaint;
    private Paint backgroundPaint;

    private PointF startPoint;
    private PointF thumbCenter;

    private float strokeWidth;// Track line width
    private float dotRadius;// Start point radius
    private float thumbRadius;// Slider radius
    private float trackPadding;// Track inset, also the radius of the pressed halo

    private int activeColor;
    private int inactiveColor;

    /**
     * Square hit area, 4 * thumbRadius on a side, centered on the thumb; ACTION_DOWN must land
     * inside it to start a drag.
     */
    private RectF touchRect = null;
    /**
     * Has zero height (top equals bottom at mid height), so it serves as a line inset by
     * trackPadding at both ends.
     */
    private RectF trackRect = null;
    /**
     * Finger x from the previous event, so each move adds only its own delta.
     */
    private float lastX;
    private boolean pressed = false;
    private int startFrom;// 0: slides from the left, 1: slides from the center

    private int progress;// Current progress

    private StretchCallback listener;

    /**
     * Until true, setProgress only stores the value, because the track geometry is not known yet.
     */
    private boolean laidOut = false;

    private int viewWidth;// View width
    private int viewHeight;// View height

    public BodySeekBar(Context context) {
        this(context, null);
    }

    public BodySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BodySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setOnSeekBarChangeListener(StretchCallback listener) {
        this.listener = listener;
    }

    private void init(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BodySeekBar);
        // Each getter falls back to the same default as the else branch.
        if (ta.length() > 0) {
            dotRadius = ta.getDimension(R.styleable.BodySeekBar_bsb_dotRadius, ScreenUtil.dpToPx(context, 2.0F));
            thumbRadius = ta.getDimension(R.styleable.BodySeekBar_bsb_thumbRadius, ScreenUtil.dpToPx(context, 15 / 2.0f));
            // With the default 7.5 dp thumb this gives 12 dp, which is also the halo radius and
            // half the minimum height.
            trackPadding = thumbRadius * 1.6f;
            activeColor = ta.getColor(R.styleable.BodySeekBar_bsb_activeColor, Color.parseColor("#14D6BD"));
            inactiveColor = ta.getColor(R.styleable.BodySeekBar_bsb_inactiveColor, Color.WHITE);
            progress = ta.getInt(R.styleable.BodySeekBar_bsb_progress, 0);
            startFrom = ta.getInt(R.styleable.BodySeekBar_bsb_startFrom, 1);
            strokeWidth = ta.getDimension(R.styleable.BodySeekBar_bsb_strokeWidth, ScreenUtil.dpToPx(context, 2.0F));
        } else {
            dotRadius = ScreenUtil.dpToPx(context, 2.0F);
            thumbRadius = ScreenUtil.dpToPx(context, 15 / 2.0f);
            trackPadding = thumbRadius * 1.6f;
            activeColor = Color.parseColor("#14D6BD");
            inactiveColor = Color.WHITE;
            progress = 0;
            startFrom = 1;
            strokeWidth = ScreenUtil.dpToPx(context, 2.0F);
        }
        ta.recycle();

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(activeColor);
        thumbPaint.setAntiAlias(true);
        thumbPaint.setDither(true);

        // The copy inherits anti-aliasing and dithering from thumbPaint.
        progressPaint = new Paint(thumbPaint);
        progressPaint.setColor(activeColor);
        progressPaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint(thumbPaint);
        backgroundPaint.setColor(inactiveColor);
        // Alpha is set after setColor because setColor also replaces alpha with the color's own.
        backgroundPaint.setAlpha(76);
        backgroundPaint.setStrokeWidth(strokeWidth);

        thumbCenter = new PointF(0, 0);
        startPoint = new PointF(0, 0);

        touchRect = new RectF();
        trackRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Example: w = 300 and trackPadding = 24 give a track from 24 to 276 with centerX 150 and
        // width 252.
        trackRect.set(trackPadding, viewHeight / 2.0f, viewWidth - trackPadding, viewHeight / 2.0f);
        if (startFrom == 1) {
            // A provisional thumb position; setProgress at the end recomputes x from the track.
            thumbCenter.set((viewWidth - trackPadding) / 2.0f, viewHeight / 2.0f);
            startPoint.set((viewWidth - dotRadius) / 2.0f, viewHeight / 2.0f);
        } else {
            thumbCenter.set(trackPadding, viewHeight / 2.0f);
            startPoint.set(trackPadding - dotRadius, viewHeight / 2.0f);
        }

        touchRect.left = thumbCenter.x - thumbRadius * 2;
        touchRect.right = thumbCenter.x + thumbRadius * 2;
        touchRect.top = thumbCenter.y - thumbRadius * 2;
        touchRect.bottom = thumbCenter.y + thumbRadius * 2;

        laidOut = true;

        // Applies the stored progress now that the geometry exists, which also notifies the
        // listener.
        setProgress(progress);
    }

    /**
     * Resets progress to 0 and reruns onSizeChanged with the cached size to rebuild geometry
     * around the new origin.
     */
    public void setStartFrom(int startFrom) {
        if (this.startFrom != startFrom) {
            this.startFrom = startFrom;
            progress = 0;
            onSizeChanged(viewWidth, viewHeight, 0, 0);
        }
    }

    /**
     * The raw value is stored first; once laid out, a clamped copy replaces it. Example with a
     * track from 24 to 276: center mode, 50 puts x at 150 + 252 * 50 / 200 = 213; left mode, 50
     * puts x at 24 + 126 = 150.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (laidOut) {
            float centerX;
            if (startFrom == 1) {
                if (progress < -100) {
                    progress = -100;
                }
                if (progress > 100) {
                    progress = 100;
                }
                float leftV = trackRect.width() * progress / 200.0f;
                centerX = trackRect.centerX() + leftV;
            } else {
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 100) {
                    progress = 100;
                }
                float leftV = trackRect.width() * progress / 100.0f;
                centerX = trackRect.left + leftV;
            }

            thumbCenter.x = centerX;
            // Only x changes with progress, so the hit area's top and bottom stay as they are.
            touchRect.left = thumbCenter.x - thumbRadius * 2;
            touchRect.right = thumbCenter.x + thumbRadius * 2;
            // laidOut is true inside this block, so the listener hears about every call, even one
            // that leaves progress unchanged.
            if (this.progress != progress || laidOut) {
                this.progress = progress;
                if (listener != null) {
                    listener.onLineMoved(this.progress);
                }
            }
            // At zero the thumb is drawn in the inactive color.
            if (this.progress == 0) {
                thumbPaint.setColor(inactiveColor);
            } else {
                thumbPaint.setColor(activeColor);
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the default rule; height uses resolveHeight with a minimum of 2 *
        // trackPadding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveHeight(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    // Uses the spec size only when it is exact, otherwise the suggested size
    private static int resolveHeight(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Tall enough for the halo circle of radius trackPadding around a thumb at mid height.
        return (int) (trackPadding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order is track, active segment, start dot, thumb, then halo, so later shapes cover
        // earlier ones.
        canvas.drawLine(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom, backgroundPaint);
        canvas.drawLine(startPoint.x, startPoint.y, thumbCenter.x, thumbCenter.y, progressPaint);
        canvas.drawCircle(startPoint.x, startPoint.y, dotRadius, progressPaint);
        // Restores full opacity, because the halo below lowers the alpha of this shared paint and
        // it would otherwise carry into the next frame.
        thumbPaint.setAlpha(255);
        canvas.drawCircle(thumbCenter.x, thumbCenter.y, thumbRadius, thumbPaint);
        if (pressed) {
            thumbPaint.setAlpha(102);
            canvas.drawCircle(thumbCenter.x, thumbCenter.y, trackPadding, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so multi-touch variants fall into the default
        // case.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        int realProgress;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchInside(event.getX(), event.getY())) {
                    lastX = event.getX();
                    pressed = true;
                    if (listener != null) {
                        listener.onSketchStart();
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    float currX = event.getX();
                    // Moving by the delta keeps the thumb's offset from the finger instead of
                    // snapping its center to the finger.
                    float lastScrollDiff = lastX - currX;
                    lastX = currX;
                    thumbCenter.offset(-lastScrollDiff, 0);
                    if (thumbCenter.x <= trackRect.left) {
                        thumbCenter.x = trackRect.left;
                    }
                    if (thumbCenter.x >= trackRect.right) {
                        thumbCenter.x = trackRect.right;
                    }

                    if (startFrom == 1) {
                        // Inverse of setProgress: with the track from 24 to 276, x = 213 gives 200
                        // * 63 / 252 = 50. The int cast truncates toward zero, so 49.9 becomes 49.
                        realProgress = (int) (200 * (thumbCenter.x - trackRect.centerX()) / trackRect.width());
                    } else {
                        realProgress = (int) (100 * (thumbCenter.x - trackRect.left) / (trackRect.width() * 1.0f));
                    }

                    // Callbacks fire only on a change. onRangeChanged receives the change from the
                    // prior value, so 48 to 50 sends (50, 2).
                    if (realProgress != progress) {
                        if (realProgress == 0) {
                            thumbPaint.setColor(inactiveColor);
                        } else {
                            thumbPaint.setColor(activeColor);
                        }
                        if (listener != null) {
                            listener.onLineMoved(realProgress);
                            listener.onRangeChanged(realProgress, realProgress - progress);
                        }
                        progress = realProgress;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // progress was already kept up to date during MOVE; on release only the thumb
                // color is refreshed from the final position.
                if (startFrom == 1) {
                    realProgress = (int) (200 * (thumbCenter.x - trackRect.centerX()) / trackRect.width());
                } else {
                    realProgress = (int) (100 * (thumbCenter.x - trackRect.left) / (trackRect.width() * 1.0f));
                }
                if (realProgress == 0) {
                    thumbPaint.setColor(inactiveColor);
                } else {
                    thumbPaint.setColor(activeColor);
                }

                // onSketchEnd fires only for a gesture that began on the thumb.
                if (listener != null && pressed) {
                    listener.onSketchEnd();
                    invalidate();
                }
                pressed = false;
                // Moves the hit area to where the thumb stopped, for the next ACTION_DOWN.
                touchRect.left = thumbCenter.x - thumbRadius * 2;
                touchRect.right = thumbCenter.x + thumbRadius * 2;
                break;
            default:
                break;
        }
        // Always claims the event so the rest of the gesture arrives here; moves are ignored
        // unless the press began on the thumb.
        return true;
    }

    private boolean isTouchInside(float x, float y) {
        return touchRect.contains(x, y);
    }

    public int getCurrProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
