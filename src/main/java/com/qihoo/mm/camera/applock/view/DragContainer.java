/*
 * Lets the user drag one child vertically by changing its top margin within 0 to maxTopMargin, and
 * on release animates it to whichever end matches the last drag direction. onFinishInflate finds
 * the content and its list, and takes the content's starting margin as the lower limit until
 * setMaxTopMargin changes it. onInterceptTouchEvent takes the gesture from the list only at the
 * two ends. onTouchEvent then moves the margin, tracks velocity and calls animateTo on UP or
 * CANCEL. setScrollEnable(false) hands both methods back to FrameLayout.
 */
package com.qihoo.mm.camera.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;
import com.qihoo.mm.camera.R;

public class DragContainer extends FrameLayout {

    private static final String CLASS_NAME = DragContainer.class.getName();
    private int touchSlop;

    private int originTopMargin;

    private int maxTopMargin;
    private int currentTopMargin;

    private int downY;
    private int moveDistance;

    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    private float velocity = 0f;

    private View dragContent = null;
    private ListView listView = null;
    private MarginLayoutParams contentParams = null;

    private boolean scrollEnabled = true;


    public DragContainer(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public DragContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public DragContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dragContent = findViewById(R.id.clear_drag_content);
        listView = (ListView) findViewById(R.id.clear_listview);
        // Both children must exist in the inflated layout, and the content's params must be
        // MarginLayoutParams for the margin to be driven.
        contentParams = (MarginLayoutParams) dragContent.getLayoutParams();
        originTopMargin = contentParams.topMargin;
        maxTopMargin = originTopMargin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN always passes through here, so downY and the margin at gesture start are
                // recorded for onTouchEvent to measure from.
                downY = (int) ev.getY();

                originTopMargin = contentParams.topMargin;

                break;
            case MotionEvent.ACTION_MOVE:
                int offsetY = (int) ev.getY() - downY;

                // && binds before ||. The gesture is taken over in two cases: the content is fully
                // up, the list is at its top and the finger has moved down past touchSlop; or the
                // content is fully down and the finger has moved up past touchSlop. E.g. with a
                // slop of 8px, a 10px downward move at the top intercepts.
                if (originTopMargin == 0 && isListAtTop() && offsetY > touchSlop
                        || originTopMargin == maxTopMargin && offsetY < -touchSlop) {
                    return true;
                }

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private boolean isListAtTop() {
        if (listView == null) {
            return false;
        }

        // An empty list counts as not at the top, so a downward drag never starts over an empty
        // list.
        return listView.getChildCount() > 0 && listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return super.onTouchEvent(event);
        }

        int action = event.getActionMasked();

        // Runs before the switch, so the tracker, which is recycled at the end of each gesture, is
        // obtained again before MOVE reads it.
        trackVelocity(event);

        switch (action) {
            case MotionEvent.ACTION_UP:

            // UP falls through to CANCEL. A positive Y velocity means the last movement was
            // downward, so the content snaps open to maxTopMargin; otherwise it snaps closed to 0.
            case MotionEvent.ACTION_CANCEL:

                if (velocity > 0) {
                    animateTo(currentTopMargin, maxTopMargin);
                } else {
                    animateTo(currentTopMargin, 0);
                }

                resetVelocityTracker();
                break;

            case MotionEvent.ACTION_MOVE:
                // Units of 1000 give pixels per second; a zero reading keeps the previous value,
                // so a pause just before lifting does not erase the direction.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityNew = velocityTracker.getYVelocity();
                if (velocityNew != 0) {
                    velocity = velocityNew;
                }
                moveDistance = (int) (event.getY() - downY);

                // Example: starting at 300 with a max of 300, a 120px upward drag gives 180;
                // results are clamped to 0..maxTopMargin.
                currentTopMargin = originTopMargin + moveDistance;

                if (currentTopMargin < 0) {
                    currentTopMargin = 0;
                }

                if (currentTopMargin > maxTopMargin) {
                    currentTopMargin = maxTopMargin;
                }

                setLayoutParams(currentTopMargin);
                break;
        }

        return super.onTouchEvent(event);
    }

    public void animateTo(int start, int end) {
        int duration = 0;
        if (maxTopMargin > 0) {
            // Duration scales with distance, and a full span takes 100ms; e.g. 180 to 0 with a max
            // of 300 takes 180*100/300 = 60ms. With a max of 0 the duration stays 0.
            duration = Math.abs(start - end) * 100 / maxTopMargin;
        }

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator pAnimation) {
                final int value = (Integer) pAnimation.getAnimatedValue();
                setLayoutParams(value);
            }
        });

        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    private void setLayoutParams(int value) {
        contentParams.topMargin = value;
        // Reapplying the params object triggers a relayout with the new margin.
        dragContent.setLayoutParams(contentParams);
        dragContent.invalidate();
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
    }

    private void resetVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setMaxTopMargin(int maxTopMargin) {
        this.maxTopMargin = maxTopMargin;
    }


    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }
}
