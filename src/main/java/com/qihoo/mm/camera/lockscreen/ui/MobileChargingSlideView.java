/*
 * Hosts charging-screen cards and tracks a horizontal swipe on the most recently added one. Each
 * add method makes its child the sliding view and lays it out with margins copied from the first
 * child or taken from SlideMarginHelper. On a touch-down, onInterceptTouchEvent clears the gesture
 * state. On a move it marks the gesture Slid once it is mostly horizontal and past the touch slop,
 * and it takes over the stream when the touch lies inside the sliding view; onTouchEvent then
 * consumes every event. draw() paints a label before the children, so it only shows in the gap the
 * sliding view leaves when translated.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.meldabex.adv.help.entity.AdvData;
import com.nineoldandroids.view.ViewHelper;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo360.mobilesafe.util.ScreenUtil;

@SuppressLint("NewApi")
public class MobileChargingSlideView extends LinearLayout {

    private Paint textPaint;
    private int iconMargin;
    private int topFadeHeight;
    long downTime;

    /**
     * Slid means the current gesture qualified as a horizontal drag; each touch-down resets it to
     * No.
     */
    private enum SlideState {Slid, No}

    private Handler handler;
    private boolean scrolled = false;
    private boolean dragging;
    private SlideState slideState = SlideState.No;
    private View slidingView;
    // Touch-down position, used to tell horizontal drags from vertical ones
    private float downX, downY;
    float downRawX, downRawY;
    private float lastX, lastY;
    private ViewConfiguration viewConfig;

    private boolean hasAdData;
    private boolean isAdBound;
    private AdvData advData;

    private OverScroller scroller;
    private SlideMarginHelper marginHelper;
    /**
     * While true, updateSlideState never reaches Slid, so no drag is intercepted.
     */
    private boolean interceptDisabled;

    private OnMobileScrollViewScrollListener scrollListener;

    public MobileChargingSlideView(Context context) {
        super(context);
        initView(context);
    }

    public MobileChargingSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setVerticalFadingEdgeEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
        viewConfig = ViewConfiguration.get(getContext());
        scroller = new OverScroller(context);
        // The helper must be initialized before getInstance is called.
        SlideMarginHelper.init(context);
        marginHelper = SlideMarginHelper.getInstance();
        handler = new Handler();


        this.setWillNotDraw(false);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ScreenUtil.spToPx(getContext(), 16));
        textPaint.setTextSize(ScreenUtil.spToPx(getContext(), 16));
        iconMargin = ScreenUtil.dpToPx(getContext(), 16);
        topFadeHeight = getResources().getDimensionPixelSize(R.dimen.top_fade_height);
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Painting before super.draw puts the label under the children, so the card hides it until
        // it is translated aside.
        if (slidingView != null) {
            float mTransX = ViewHelper.getTranslationX(slidingView);

            int txtX = 0;
            float txtWidth = 0;
            String text = "";

            // Moving right gives an empty, left-aligned label; moving left gives the localized
            // delete text, right-aligned iconMargin from the right edge.
            if (mTransX != 0) {
                int top = slidingView.getTop();
                if (mTransX > 0) {
                    text = "";
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    txtX = iconMargin;
                    txtWidth = textPaint.measureText(text);
                } else if (mTransX < 0) {
                    text = LocaleManager.getInstance().getString(R.string.delete);
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    txtX = getMeasuredWidth() - iconMargin;
                    txtWidth = textPaint.measureText(text);
                }

                // Clamping to the scroll position keeps the label in view when the card's top is
                // scrolled above the visible area.
                top = Math.max(top, getScrollY());

                // The label appears only once the card has moved farther than the text width plus
                // iconMargin plus 3 px; for example, with 60 px of text and a 32 px margin, the
                // card must move more than 95 px.
                if ((Math.abs(mTransX) > txtWidth + iconMargin + 3)) {
                    canvas.drawText(text, txtX, top + topFadeHeight + textPaint.getTextSize(), textPaint);
                }
            }
        }
        super.draw(canvas);
    }

    public void addAdView(View advView, AdvData data) {
        addAdViewWithParams(advView, data, null);
    }

    public void addItemView(View itemView, boolean isBatteryInfo) {
        addItemViewWithParams(itemView, isBatteryInfo, null);
    }

    public void addItemViewWithParams(View itemView, boolean isBatteryInfo, LayoutParams lp) {
        hasAdData = false;
        slidingView = itemView;
        isAdBound = false;
        layoutChild(itemView, isBatteryInfo, lp);
    }

    public void addAdViewWithParams(View advView, AdvData data, LayoutParams lp) {
        hasAdData = true;
        slidingView = advView;
        isAdBound = false;
        advData = data;
        // Ads with sid 33 skip the helper margins, which matters only when no child has been added
        // yet.
        layoutChild(advView, data.sid == 33, lp);
    }

    /**
     * If a child already exists, the new one copies the first child's unconstrained measured width
     * and left margin and gets a 16 dp top gap. Otherwise, unless ignoreMargin is set, it gets the
     * helper's margin on both sides. A caller-supplied lp replaces all of this.
     */
    private void layoutChild(View child, boolean ignoreMargin, LayoutParams lp) {
        if (child != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (getChildCount() > 0) {
                LayoutParams firstLp = (LayoutParams) getChildAt(0).getLayoutParams();

                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                // An unmeasured child would report a width of 0
                getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);

                params.width = getChildAt(0).getMeasuredWidth();
                params.leftMargin = firstLp.leftMargin;
                params.rightMargin = firstLp.leftMargin;
                params.topMargin = ScreenUtil.dpToPx(getContext(), 16);
            } else if (!ignoreMargin) {
                params.leftMargin = marginHelper.getHorizontalMargin();
                params.rightMargin = params.leftMargin;
            }

            addView(child, lp != null ? lp : params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int getOverScrollMode() {
        return OVER_SCROLL_ALWAYS;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits, so multi-touch actions compare as their base
        // action.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                slideState = SlideState.No;
                dragging = false;
                scrolled = false;
                downX = ev.getX();
                downY = ev.getY();
                lastX = ev.getX();
                lastY = ev.getY();
                // A new touch stops any scroll animation still running.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updateSlideState(ev);
                // The test reduces to Slid plus a touch inside the sliding view; returning true
                // sends the rest of the gesture to onTouchEvent.
                if (slideState != SlideState.No && slideState == SlideState.Slid && isTouchInside(ev.getX(), ev.getY(), slidingView)) {

                    return true;
                }
                break;
        }

        // Otherwise LinearLayout's default applies and children keep the events.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event keeps the stream on this view after an intercept, and when no
        // child took the touch-down.
        return true;
    }

    private void setDownValue(MotionEvent event) {
        // Each value is taken only while it is still 0, so later calls keep the first recorded
        // position and time.
        if (downRawX == 0) {
            downRawX = event.getRawX();
        }
        if (downRawY == 0) {
            downRawY = event.getRawY();
        }
        if (downTime == 0) {
            downTime = System.currentTimeMillis();
        }
    }

    private void updateSlideState(MotionEvent event) {
        final float absDiffX = Math.abs(event.getX() - downX);
        final float absDiffY = Math.abs(event.getY() - downY);
        if ((slideState == SlideState.No) &&
                absDiffX > viewConfig.getScaledTouchSlop() &&
                absDiffX * 0.5f > absDiffY && !interceptDisabled) {
            slideState = SlideState.Slid;
        }
    }


    private boolean isTouchInside(float x, float y, View view) {
        boolean result = false;
        if (view != null) {
            // Adding this view's scroll and subtracting the child's left and top gives
            // child-relative coordinates, which are then tested against its half-open size.
            float left = getScrollX() + x - view.getLeft();
            float top = getScrollY() + y - view.getTop();
            if (left >= 0 && left < view.getRight() - view.getLeft() &&
                    top >= 0 && top < view.getBottom() - view.getTop()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnMobileScrollViewScroll(OnMobileScrollViewScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void computeScroll() {
        // This returns true only while the scroller is still animating; posting an invalidate
        // brings computeScroll back for the next step.
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            // The parent is scrolled to the scroller's current position on each step.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
            postInvalidate();
        }
    }

    public interface OnMobileScrollViewScrollListener {

    }

}
