/*
 * Keeps a horizontally scrolling RecyclerView usable inside an enclosing ViewPager by deciding,
 * per gesture, whether the pager may take the touch stream. When attached, it walks up the view
 * tree and caches the nearest ViewPager ancestor. dispatchTouchEvent then compares horizontal and
 * vertical travel since ACTION_DOWN and sets or clears that ancestor's intercept lock before
 * running normal RecyclerView dispatch. Detaching drops the cached ancestor, so no gesture logic
 * runs until the next attach.
 */
package com.qihoo.mm.camera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class InterceptInViewPagerRecyclerView extends RecyclerView {
	/**
	 * Nearest ViewPager ancestor, set on attach and cleared on detach; while null, touches pass
	 * straight to normal dispatch.
	 */
	private ViewParent viewPagerParent;

	public InterceptInViewPagerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptInViewPagerRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptInViewPagerRecyclerView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		findViewPager();
	}

	@Override
	protected void onDetachedFromWindow() {
		viewPagerParent = null;
		super.onDetachedFromWindow();
	}

	private float downX;
	private float downY;

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			if (viewPagerParent != null) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = extractX(ev);
						downY = extractY(ev);
						// Locks the pager at once so the first MOVE events reach this list; later
						// MOVE events may hand control back.
						viewPagerParent.requestDisallowInterceptTouchEvent(true);
						setClickable(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						viewPagerParent.requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_MOVE:
						final float curX = extractX(ev);
						final float curY = extractY(ev);
						// Dominant axis measured from the DOWN point: down at (100, 200) and now
						// at (130, 210) gives 30 > 10, so horizontal and the pager stays locked;
						// equal travel counts as vertical.
						if (Math.abs(curX - downX) > Math.abs(curY - downY)) {
							// we are moving horizontally
							viewPagerParent.requestDisallowInterceptTouchEvent(true);
							setClickable(true);
						} else {
							// we are moving vertically
							viewPagerParent.requestDisallowInterceptTouchEvent(false);
						}
						break;
				}
			}
		} catch (Exception e) {
		}
		// If super throws, the exception is discarded and false is returned, so the event is
		// reported as unhandled.
		try {
            result = super.dispatchTouchEvent(ev);
        } catch (Throwable ignored) {
        }
        return result;
	}

	private void findViewPager() {
		ViewParent p = getParent();
		while (p != null) {
			if (p instanceof ViewPager) {
				viewPagerParent = p;
				break;
			}
			p = p.getParent();
		}
	}

	private float extractX(MotionEvent ev) {
		float x = 0;
		try {
			x = ev.getX();
		} catch (Throwable ignored) {
		}
		return x;
	}

	private float extractY(MotionEvent ev) {
		float y = 0;
		try {
			y = ev.getY();
		} catch (Throwable ignored) {
		}
		return y;
	}
}
