/*
 * A FrameLayout whose content the user drags along one axis, which is fixed once by
 * setOrientation. On release the content either flings or snaps back to rest or out to a full
 * width or height offset. A touch passes through dispatchTouchEvent, which asks an enclosing
 * ViewPager not to intercept while the touch starts inside the raw bounds, then
 * onInterceptTouchEvent, which takes over once motion passes touch slop, then onTouchEvent, which
 * scrolls on each move and calls handleRelease on up or cancel. handleRelease starts the Scroller,
 * and computeScroll steps it each frame; once it finishes, computeScroll reports horizontal
 * outcomes to OnSwipeListener and hides the view when it has moved fully out.
 */
package com.seltarix.blurimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 
 * {@link SlideContainer} 可水平或垂直滑出的容器
 *
 */
public class SlideContainer extends FrameLayout {
    private final static String TAG = "SlideContainer";
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Release speed in pixels per second above which a release counts as a fling. init sets it to
     * one fifth of the system maximum fling velocity, so a maximum of 8000 gives 1600.
     */
    private int velocityThreshold = 0;
    /**
     * Vertical mode only: whether negative y deltas, from a downward finger move, are applied. It
     * also gates the snap or fling toward a negative offset.
     */
    private boolean allowReverseScroll = false;
    /**
     * Raw screen rectangle that isInBounds compares against getRawX and getRawY. With these
     * defaults it admits any non-negative coordinate.
     */
    private int minY = 0, maxY = Integer.MAX_VALUE;
    private int minX = 0, maxX = Integer.MAX_VALUE;
    /**
     * -1 means no release is pending. handleRelease sets 1 when scrollX was positive and 0
     * otherwise. computeScroll reads it when the content settles back at 0 and then resets it to
     * -1.
     */
    private int swipeDirection = -1;
    /**
     * Starts as NONE, and while it stays NONE, moves and releases inside the bounds scroll
     * nothing.
     */
    private Orientation orientation;
    private OnSwipeListener swipeListener;

    private int touchSlop;
    /**
     * Position of the previous event, used only for the slop test in onInterceptTouchEvent.
     */
    private int interceptLastX, interceptLastY;
    private int lastX, lastY;
    private int downX;

    /**
     * Nearest ViewPager ancestor. It is found on attach and cleared on detach.
     */
    private ViewPager viewPager;

    public enum Orientation {
        NONE, HORIZONTAL, VERTICAL
    }

    public interface OnSwipeListener {
        public void onSwipedPositive(int id);

        public void onSwipedNegative(int id);

        public void onScrolled(int scrollX);
    }

    public SlideContainer(Context context) {
        this(context, null);
    }

    public SlideContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        this.velocityTracker = VelocityTracker.obtain();
        this.velocityThreshold = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity() / 5;
        this.orientation = Orientation.NONE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow recycles and nulls the tracker, so a view that is attached again
        // needs a fresh one before touches arrive.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // The ancestor chain exists only once the view is attached, so the search runs here rather
        // than in the constructor.
        findViewPagerParent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewPager = null;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Walks getParent() upward until it reaches a ViewPager or runs out of parents. If none is
     * found, viewPager stays as it was.
     */
    private void findViewPagerParent() {
        ViewParent parent = getParent();

        while (parent != null) {
            if (parent instanceof ViewPager) {
                viewPager = (ViewPager) parent;
                break;
            } else {
                parent = parent.getParent();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A down inside the bounds makes the pager stay out of the rest of this gesture, so
            // horizontal drags reach this view instead of turning pages.
            if (viewPager != null && isInBounds(event.getRawX(), event.getRawY())) {
                this.setClickable(true);
                viewPager.requestDisallowInterceptTouchEvent(true);
            } else {
                if (viewPager != null) {
                    viewPager.requestDisallowInterceptTouchEvent(false);
                }
                this.setClickable(false);
            }
            break;
        // The end of the gesture gives the pager back its interception for the next gesture.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (viewPager != null) {
                viewPager.requestDisallowInterceptTouchEvent(false);
            }
            this.setClickable(false);
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            interceptLastX = x;
            interceptLastY = y;
            // These are seeded here because once this view intercepts, the down event went to the
            // child and onTouchEvent sees no ACTION_DOWN. The first move delta is measured from
            // these values.
            lastX = x;
            lastY = y;
            downX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaX = Math.abs(x - interceptLastX);
            // Each move is compared with the previous event, not with the down point. For example,
            // with a slop of 8, a series of 5-pixel moves does not trigger interception.
            isIntercept = Math.abs((y - interceptLastY)) > touchSlop || deltaX > touchSlop;
            interceptLastX = x;
            interceptLastY = y;
            Log.i(TAG, "move = isInter = " + isIntercept);

            break;
        default:
            break;
        }
        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside the bounds nothing scrolls, but an up or cancel there still settles the content
        // through handleRelease, so it is not left half dragged.
        if (!isInBounds(event.getRawX(), event.getRawY())) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                handleRelease();
            }
            return super.onTouchEvent(event);
        } else {
            // Every in-bounds event goes to the tracker so that handleRelease can compute the
            // release velocity.
            velocityTracker.addMovement(event);

            final int x = (int) event.getX();
            final int y = (int) event.getY();

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running snap or fling and leaves the content where it
                // stopped, ready to be dragged from there.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                lastY = y;
                downX = x;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isOrientationNone() && isInBounds(event.getRawX(), event.getRawY())) {
                    handleRelease();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isOrientationNone() && isInBounds(event.getRawX(), event.getRawY())) {
                    // The deltas are negated because the scroll offset moves the content the
                    // opposite way. A finger moving right by 30 gives scrollBy(-30, ...), so the
                    // content follows the finger.
                    moveBy(-(x - lastX), -(y - lastY));
                    lastX = x;
                    lastY = y;

                    if (swipeListener != null) {
                        swipeListener.onScrolled(getScrollX());
                    }
                }
                break;

            default:
                break;
            }
        }
        // Always returns true, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Horizontal mode applies only the x delta. Vertical mode applies only the y delta and drops
     * negative ones unless allowReverseScroll is set. NONE moves nothing.
     */
    private void moveBy(int deltaX, int deltaY) {
        if (isHorizontal()) {
            scrollBy(deltaX, 0);
        } else if (isVertical()) {
            if (deltaY < 0) {
                if (allowReverseScroll) {
                    scrollBy(0, deltaY);
                }
            } else {
                scrollBy(0, deltaY);
            }
        }
    }

    /**
     * Used for slow releases: the content goes out fully if dragged past half the width, otherwise
     * back to 0. With a width of 1000, scrollX 600 animates by +400 to 1000, and scrollX 300
     * animates by -300 to 0. Negative offsets mirror this, and scrollX 0 starts nothing.
     */
    private void snapHorizontal() {
        int scrollX = getScrollX();

        if (scrollX > 0) {
            if (scrollX >= (getWidth() / 2f)) {
                scroller.startScroll(scrollX, 0, getWidth() - scrollX, 0);
            } else {
                scroller.startScroll(scrollX, 0, -scrollX, 0);
            }
            // Invalidating causes a draw, which calls computeScroll to start stepping the
            // Scroller.
            invalidate();
        } else if (scrollX < 0) {
            if (scrollX <= (-getWidth() / 2f)) {
                scroller.startScroll(scrollX, 0, -getWidth() - scrollX, 0);
            } else {
                scroller.startScroll(scrollX, 0, -scrollX, 0);
            }
            invalidate();
        }
    }

    /**
     * Unlike the horizontal snap there is no half-way rule: any positive offset animates to the
     * full height.
     */
    private void snapVertical() {
        int scrollY = getScrollY();

        if (scrollY > 0) {
            scroller.startScroll(0, scrollY, 0, getHeight() - scrollY);
            invalidate();
        } else if (scrollY < 0) {
            if (allowReverseScroll) {
                scroller.startScroll(0, scrollY, 0, -getHeight() + scrollY);
                invalidate();
            }
        }
    }

    /**
     * The target side comes from the sign of scrollX, not from the sign of the velocity. With a
     * width of 1000, scrollX 200 goes to 1000 whichever way the fling went.
     */
    private void flingHorizontal(float xVelocity) {
        if (!isVertical() && Math.abs(xVelocity) > velocityThreshold) {
            int scrollX = getScrollX();
            if (scrollX > 0) {
                scroller.startScroll(scrollX, 0, getWidth() - scrollX, 0);
            }
            if (scrollX < 0) {
                scroller.startScroll(scrollX, 0, -getWidth() - scrollX, 0);
            }
            invalidate();
        }
    }

    private void flingVertical(float yVelocity) {
        if (!isHorizontal() && Math.abs(yVelocity) > velocityThreshold) {
            int scrollY = getScrollY();

            if (scrollY > 0) {
                scroller.startScroll(0, scrollY, 0, getHeight() - scrollY);
            }
            if (scrollY < 0 && allowReverseScroll) {
                scroller.startScroll(0, scrollY, 0, -getHeight() + scrollY);
            }
            invalidate();
        }
    }

    /**
     * Records the side before animating, because computeScroll needs it once the content returns
     * to 0.
     */
    private void handleRelease() {
        if (getScrollX() > 0) {
            swipeDirection = 1;
        } else {
            swipeDirection = 0;
        }

        // The 1000 unit makes the velocities pixels per second, the same unit as
        // velocityThreshold.
        velocityTracker.computeCurrentVelocity(1000);

        float xVelocity = velocityTracker.getXVelocity();
        float yVelocity = velocityTracker.getYVelocity();

        if (isHorizontal()) {
            if (Math.abs(xVelocity) > velocityThreshold) {
                flingHorizontal(xVelocity);
            } else {
                snapHorizontal();
            }
        } else if (isVertical()) {
            if (Math.abs(yVelocity) > velocityThreshold) {
                flingVertical(yVelocity);
            } else {
                snapVertical();
            }
        }
        // Clearing the tracker makes the next gesture's velocity start from its own events only.
        velocityTracker.clear();
    }

    /**
     * Only the first non-NONE value takes effect, and later calls are ignored.
     */
    public void setOrientation(Orientation o) {
        if (this.orientation == Orientation.NONE) {
            this.orientation = o;
        }
    }

    public boolean isOrientationNone() {
        return this.orientation == Orientation.NONE;
    }

    private boolean isHorizontal() {
        return this.orientation == Orientation.HORIZONTAL;
    }

    private boolean isVertical() {
        return this.orientation == Orientation.VERTICAL;
    }

    public boolean isScrolled() {
        return (getScrollX() != 0 || getScrollY() != 0);
    }

    private boolean isInBounds(float x, float y) {
        return isInXRange(x) && isInYRange(y);
    }

    private boolean isInYRange(float y) {
        // Both ends are inclusive.
        return (y >= minY && y <= maxY) ? true : false;
    }

    private boolean isInXRange(float x) {
        return (x >= minX && x <= maxX) ? true : false;
    }

    /**
     * Runs on each draw. While the Scroller is active it applies the current position on the
     * chosen axis and posts another invalidate to keep frames coming.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (isHorizontal()) {
                scrollTo(scroller.getCurrX(), 0);
            } else if (isVertical()) {
                scrollTo(0, scroller.getCurrY());
            }
            postInvalidate();

            if (swipeListener != null) {
                swipeListener.onScrolled(getScrollX());
            }
        }

        // isFinished is also true when no animation ran, so this block runs on ordinary draws as
        // well. Resetting swipeDirection to -1 limits the id-0 report to once per release.
        if (scroller.isFinished()) {
            if (isHorizontal()) {
                int scrollX = getScrollX();

                // A full offset reports id 1 on the matching side and hides the view. A return to
                // 0 reports id 0 on the side recorded at release.
                if (scrollX >= getWidth()) {
                    if (swipeListener != null) {
                        swipeListener.onSwipedPositive(1);
                    }
                    setVisibility(View.INVISIBLE);
                } else if (scrollX <= -getWidth()) {
                    if (swipeListener != null) {
                        swipeListener.onSwipedNegative(1);
                    }
                    setVisibility(View.INVISIBLE);
                } else if (scrollX == 0) {
                    if (swipeListener != null) {
                        if (swipeDirection == 1) {
                            swipeListener.onSwipedPositive(0);
                        } else if (swipeDirection == 0) {
                            swipeListener.onSwipedNegative(0);
                        }
                    }
                    swipeDirection = -1;
                }
            } else if (isVertical()) {
                int scrollY = getScrollY();

                if (scrollY >= getHeight()) {
                    setVisibility(View.INVISIBLE);
                } else if (scrollY <= -getHeight()) {
                    setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void setOnSwipeListener(OnSwipeListener newListener) {
        this.swipeListener = newListener;
    }
}
