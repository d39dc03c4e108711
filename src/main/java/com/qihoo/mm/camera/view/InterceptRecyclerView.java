/*
 * Lets a RecyclerView inside a ScrollView take horizontal drags while leaving vertical drags to
 * the scroll view. On attach it finds and caches the nearest ScrollView ancestor. On each
 * dispatched touch it sets or clears that ancestor's intercept lock from the direction moved since
 * ACTION_DOWN, then runs normal RecyclerView dispatch. There is no Context-only constructor.
 */
package com.qihoo.mm.camera.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ScrollView;

public class InterceptRecyclerView extends RecyclerView {
	private ViewParent scrollViewParent;
	private float downX;
	private float downY;

	public InterceptRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		findScrollView();
	}

	@Override
	protected void onDetachedFromWindow() {
		scrollViewParent = null;
		super.onDetachedFromWindow();
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			if (scrollViewParent != null) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = extractX(ev);
						downY = extractY(ev);
						// Locking on touch-down keeps the ScrollView from intercepting early MOVE
						// events before the drag direction is known.
						scrollViewParent.requestDisallowInterceptTouchEvent(true);
						setClickable(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Releasing on UP or CANCEL frees the scroll view for the next gesture,
						// even when no MOVE arrived.
						scrollViewParent.requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_MOVE:
						final float curX = extractX(ev);
						final float curY = extractY(ev);
						// Down at (50, 40) and now at (60, 90): 10 is not above 50, so the
						// ScrollView is allowed to intercept and scroll.
						if (Math.abs(curX - downX) > Math.abs(curY - downY)) {
							// we are moving horizontally
							scrollViewParent.requestDisallowInterceptTouchEvent(true);
							setClickable(true);
						} else {
							// we are moving vertically
							scrollViewParent.requestDisallowInterceptTouchEvent(false);
						}
						break;
				}
			}
		} catch (Exception e) {
		}
		try {
            result = super.dispatchTouchEvent(ev);
        } catch (Throwable ignored) {
        }
        return result;
	}

	/**
	 * Stops at the first ScrollView found; if none exists the field stays null and gesture
	 * handling is skipped.
	 */
	private void findScrollView() {
		ViewParent p = getParent();
		while (p != null) {
			if (p instanceof ScrollView) {
				scrollViewParent = p;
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
