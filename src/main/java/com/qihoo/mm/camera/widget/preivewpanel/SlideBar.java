/*
 * Implements a horizontal or vertical slider with a rounded track and a circular thumb. Its value
 * lies between minRange and maxRange and is reported to an optional listener. XML attributes are
 * read once at construction. thumbPosition, in pixels, is the live state; progress is stored
 * relative to minRange, so 0 means minRange. On every onDraw, notifyProgress derives progress from
 * the thumb position and calls the listener only when the value changes. A touch either drags the
 * thumb once the touch slop is passed or, on a quick tap, animates the thumb to the tapped point;
 * both paths finish through endDrag.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import com.qihoo.mm.camera.R;

public class SlideBar extends View {

    public interface OnSlideChangeListener {
        void onSlideStart();

        /**
         * @param progress between [minRange, maxRange]
         * @param offset   between [0, 1]
         */
        void onSlideChanged(int progress, float offset);

        void onSlideEnd();
    }


    /**
     * Empty implementations, so a caller overrides only the callbacks it needs.
     */
    public static abstract class SimpleOnSlideChangeListener implements OnSlideChangeListener {

        @Override
        public void onSlideStart() {
        }

        @Override
        public void onSlideChanged(int progress, float offset) {
        }

        @Override
        public void onSlideEnd() {
        }
    }


    public SlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(21)
    public SlideBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Only attributes actually set in XML are visited; the rest keep the field defaults
        // declared at the bottom of the class.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SlideBar);

        int size = ta.getIndexCount();
        for (int i = 0; i < size; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.SlideBar_maxRange:
                    maxRange = ta.getInt(attr, maxRange);
                    break;
                case R.styleable.SlideBar_minRange:
                    minRange = ta.getInt(attr, minRange);
                    break;
                case R.styleable.SlideBar_progress:
                    final int value = ta.getInt(attr, progress);
                    // The value is stored relative to minRange, using whatever minRange holds at
                    // this point in the loop.
                    progress = value - minRange;
                    break;
                case R.styleable.SlideBar_orientation:
                    orientation = ta.getInt(attr, orientation);
                    break;
                case R.styleable.SlideBar_trackColor:
                    trackColor = ta.getColor(attr, trackColor);
                    break;
                case R.styleable.SlideBar_trackWidth:
                    trackWidth = (int) ta.getDimension(attr, trackWidth);
                    break;
                case R.styleable.SlideBar_thumbColor:
                    thumbColor = ta.getColor(attr, thumbColor);
                    break;
                case R.styleable.SlideBar_thumbSize:
                    thumbSize = (int) ta.getDimension(attr, thumbSize);
                    break;
            }
        }
        ta.recycle();

        // The range must be non-empty, because the mapping code divides by maxRange - minRange.
        if (maxRange <= minRange) {
            throw new IllegalStateException("MaxRange cannot be less than or equals to minRange!");
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        // drawThumb uses SRC_OUT with a transparent colour to clear the track under the thumb
        // before filling it.
        clipXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Movement shorter than this scaled distance counts as a tap, not a drag.
        touchSlop = configuration.getScaledTouchSlop();

        // onDraw installs this filter on any canvas that has none, turning on anti-aliasing and
        // bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly one thumb plus padding in each direction; any extra size the parent
        // grants becomes track length.
        final int widthSize = thumbSize + getPaddingLeft() + getPaddingRight();
        final int heightSize = thumbSize + getPaddingTop() + getPaddingBottom();

        final int width = resolveSizeAndState(widthSize, widthMeasureSpec, 0);
        final int height = resolveSizeAndState(heightSize, heightMeasureSpec, 0);

        setMeasuredDimension(width, height);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view returns false so the event goes on to the parent; an enabled one
        // consumes every action.
        boolean consume = true;

        if (!isEnabled()) {
            consume = false;
        } else {

            // A new touch stops a running tap animation where it is; cancelling also fires its end
            // listener, so onSlideEnd is reported.
            if (slideAnimator != null && slideAnimator.isRunning()) {
                slideAnimator.cancel();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down position and time are the reference for the slop check and the 500
                    // ms tap check below.
                    downTime = SystemClock.elapsedRealtime();
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // a short tap without sliding moves the thumb to the touched point
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && ((orientation == HORIZONTAL && Math.abs(event.getX() - downX) < touchSlop)
                            || (orientation == VERTICAL && Math.abs(event.getY() - downY) < touchSlop))
                            && SystemClock.elapsedRealtime() - downTime < 500) {
                        // On the tap path onSlideStart fires now and onSlideEnd fires when the
                        // thumb animation ends; only motion along the slider's axis counts toward
                        // the slop.
                        if (slideListener != null) {
                            slideListener.onSlideStart();
                        }
                        animateThumbTo((int) event.getX(), (int) event.getY());
                    } else {
                        // Reached for a cancel, or for an UP that was too slow or moved too far to
                        // be a tap; onSlideEnd fires here even if no drag had started.
                        endDrag();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The first MOVE past the slop along the axis starts the drag once; after that
                    // every MOVE repositions the thumb.
                    if (((orientation == HORIZONTAL && Math.abs(event.getX() - downX) >= touchSlop)
                            || (orientation == VERTICAL && Math.abs(event.getY() - downY) >= touchSlop))
                            && !isDragging) {
                        // Stops parent views from intercepting the rest of the gesture while the
                        // thumb is being dragged.
                        requestParentNoIntercept();
                        isDragging = true;
                        if (slideListener != null) {
                            slideListener.onSlideStart();
                        }
                    }
                    if (isDragging) {
                        moveThumb((int) event.getX(), (int) event.getY());
                    }
                    break;
            }
        }

        return consume;
    }

    private void requestParentNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void moveThumb(int x, int y) {
        thumbPosition.x = clampThumb(x, y);
        thumbPosition.y = clampThumb(x, y);
        // The redraw is what publishes the new progress, because onDraw calls notifyProgress.
        invalidate();
    }

    private void endDrag() {
        isDragging = false;

        if (slideListener != null) {
            slideListener.onSlideEnd();
        }
    }

    private void animateThumbTo(int x, int y) {
        if (orientation == HORIZONTAL) {
            slideAnimator = ValueAnimator.ofInt(thumbPosition.x, clampThumb(x, y));
        } else {
            slideAnimator = ValueAnimator.ofInt(thumbPosition.y, clampThumb(x, y));
        }
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (orientation == HORIZONTAL) {
                    thumbPosition.x = (Integer) animator.getAnimatedValue();
                } else {
                    thumbPosition.y = (Integer) animator.getAnimatedValue();
                }
                invalidate();
            }
        });
        // The duration is the pixel distance in milliseconds, so a tap 150 px away takes 150 ms at
        // the constant speed of the linear interpolator.
        if (orientation == HORIZONTAL) {
            slideAnimator.setDuration(Math.abs(x - thumbPosition.x));
        } else {
            slideAnimator.setDuration(Math.abs(y - thumbPosition.y));
        }
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endDrag();
            }
        });
        slideAnimator.start();
    }

    /**
     * Keeps the thumb centre between the two ends of the track, half a thumb in from the padding;
     * for example width 300, no padding and thumbSize 60 limit x to 30..270. Only the coordinate
     * along the slider's axis is used.
     */
    private int clampThumb(int x, int y) {
        int pos;
        if (orientation == HORIZONTAL) {
            pos = Math.max(Math.min(x, getWidth() - getPaddingRight() - thumbSize / 2),
                    getPaddingLeft() + thumbSize / 2);
        } else {
            pos = Math.min(Math.max(y, getPaddingTop() + thumbSize / 2),
                    getHeight() - getPaddingBottom() - thumbSize / 2);
        }
        return pos;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas.getDrawFilter() == null) {
            canvas.setDrawFilter(drawFilter);
        }

        final int w = getWidth();
        final int h = getHeight();

        if (orientation == HORIZONTAL) {
            final int x1 = getPaddingLeft() + thumbSize / 2;
            final int x2 = w - getPaddingRight() - thumbSize / 2;
            final int y = getPaddingTop() + thumbSize / 2;

            drawTrack(x1, y, x2, y, canvas);

            // A thumb still at (0,0) has never been placed, so it is positioned from progress once
            // the track length is known. With progress 5, range 10, track length 240 and x1 30,
            // that gives 5*240/10+30 = 150.
            if (thumbPosition.x == 0 && thumbPosition.y == 0) {
                thumbPosition.set(valueToX(x2 - x1), y);
            }

            drawThumb(thumbPosition.x, y, canvas);
        } else {
            final int y1 = h - getPaddingBottom() - thumbSize / 2;
            final int y2 = getPaddingTop() + thumbSize / 2;
            final int x = getPaddingLeft() + thumbSize / 2;

            drawTrack(x, y1, x, y2, canvas);

            if (thumbPosition.x == 0 && thumbPosition.y == 0) {
                thumbPosition.set(x, valueToY(y1 - y2));
            }

            drawThumb(x, thumbPosition.y, canvas);
        }

        // Running on every draw lets drags, tap animations and setSlideOffset all report through
        // one place.
        notifyProgress();
    }

    private void drawTrack(float startX, float startY, float stopX, float stopY, Canvas canvas) {
        // Draw track
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(trackWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(trackColor);
        // Alpha 128 draws the track at roughly half opacity.
        paint.setAlpha(128);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
        paint.setAlpha(256);
    }

    private void drawThumb(float x, float y, Canvas canvas) {
        // Draw thumb
        paint.setStyle(Paint.Style.FILL);
        // A transparent SRC_OUT circle first clears the track under the thumb, and then the thumb
        // is filled over that spot.
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(clipXfermode);
        canvas.drawCircle(x, y, thumbSize / 2, paint);

        paint.setXfermode(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        canvas.drawCircle(x, y, thumbSize / 2, paint);
    }

    private int valueToX(int value) {
        return progress * value / (maxRange - minRange) + (getPaddingLeft() + thumbSize / 2);
    }

    private int valueToY(int value) {
        // Measured up from the bottom end of the track, so a higher progress places the thumb
        // nearer the top.
        int y = progress * value / (maxRange - minRange);
        y = getHeight() - getPaddingBottom() - thumbSize / 2 - y;
        return y;
    }

    private void notifyProgress() {
        // A zero-length track would divide by zero below, so nothing is published.
        if (getTrackLength() == 0) return;
        int newProgress;
        if (orientation == HORIZONTAL) {
            // Integer division truncates: with a track of 240 and a range of 10, a thumb 130 px
            // from the start gives 1300/240 = 5.
            newProgress = ((thumbPosition.x - getPaddingLeft() - thumbSize / 2)
                    * (maxRange - minRange) / getTrackLength());
        } else {
            newProgress = ((getHeight() - thumbPosition.y - getPaddingBottom() - thumbSize / 2)
                    * (maxRange - minRange) / getTrackLength());
        }

        // progress the same, not publish.
        if (newProgress == progress) return;

        // progress change, publish.
        progress = newProgress;
        if (slideListener != null) {
            // The listener receives the absolute value minRange + progress and the fraction of the
            // range, for example 5/10 = 0.5.
            slideListener.onSlideChanged(minRange + newProgress,
                    (float) newProgress / (maxRange - minRange));
        }
    }

    private int getTrackLength() {
        if (orientation == HORIZONTAL)
            return getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize;
        else return getHeight() - getPaddingTop() - getPaddingBottom() - thumbSize;
    }

    public void setSlideOffset(int offset) {
        // The argument is an absolute value; before the first draw only progress changes, and
        // onDraw places the thumb from it later.
        progress = offset - minRange;

        if (thumbPosition.x == 0 && thumbPosition.y == 0) {
            return;
        }

        if (orientation == HORIZONTAL) {
            // The argument is the track length, the same as x2 - x1 in onDraw.
            thumbPosition.x = valueToX(getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize);
        } else {
            thumbPosition.y = valueToY(getHeight() - getPaddingTop() - getPaddingBottom() - thumbSize);
        }

        invalidate();
    }

    public void setOnSlideChangeListener(OnSlideChangeListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * orientation is compared against these values, and the XML attribute is read as a raw int.
     */
    private static final int HORIZONTAL = 1;
    private static final int VERTICAL = 2;

    private PorterDuffXfermode clipXfermode;
    private Paint paint;
    private int thumbSize = 60;
    private int trackWidth = 3;

    private int orientation = HORIZONTAL;
    private int maxRange = 10, minRange = 0, progress = 0;

    private int trackColor = Color.WHITE;
    private int thumbColor = Color.WHITE;

    /**
     * (0,0) means the thumb has not been placed yet; onDraw and setSlideOffset both test for it.
     */
    private Point thumbPosition = new Point();
    private ValueAnimator slideAnimator;

    /**
     * True from the first MOVE that passes the slop until endDrag.
     */
    private boolean isDragging;
    private int touchSlop;
    private long downTime;
    private float downX, downY;

    private OnSlideChangeListener slideListener;
    private PaintFlagsDrawFilter drawFilter;
}
