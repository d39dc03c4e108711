/*
 * Draws and handles a round record button that switches between idle and recording. A short tap
 * inside the circle, or a volume key when that is enabled, flips the checked state. It then calls
 * the ToggleListener with onChecked when recording starts, or with onFinished(false) when the user
 * stops it. resetToggle stops recording from outside and passes its flag on. An optional
 * Interceptor can block toggling, and onLayout sizes the circles from the view bounds before
 * onDraw uses them.
 */
package com.qihoo.mm.camera.clone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ClickGuard;

public class VideoToggle extends View {

	/**
	 * A tap counts only if it is released within this many milliseconds of the press.
	 */
	private static final long MAX_LONG_PRESS_INTERVAL = 500;

	private ToggleListener listener;
	private Interceptor interceptor;

	private float circleRadius;
	private float touchRadius;
	private float outerRadius;
	private float strokeWidth;

	private int viewWidth;
	private int viewHeight;

	private int fillColor;
	private int accentColor;
	private int strokeColor;

	private int touchSlop;
	private float downX;
	private float downY;
	private long downTime;

	private boolean checked;

	private Paint paint;
	private RectF rect;

	private DisplayMetrics metrics;

	/**
	 * Off by default; when on, the volume keys act as taps.
	 */
	private boolean handleVolumeKey = false;

	/** 录像按钮点击回调接口 */
	public interface ToggleListener {

		/** 录像按钮点击 */
		void onChecked();

		/** 录像结束 */
		void onFinished(boolean stopManual);
	}

	/** 点击拦截接口 */
	public interface Interceptor {
		boolean canToggle();
	}
	public VideoToggle(Context context) {
		this(context, null);
	}

	public VideoToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		metrics = getResources().getDisplayMetrics();

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CaptureToggle);
		this.fillColor = getResources().getColor(R.color.white);
		this.accentColor = getResources().getColor(R.color.color_D74A4A);
		this.strokeColor = getResources().getColor(R.color.white);
		this.strokeWidth = dp(2);
		ta.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 *
	 * @param handleVolumeKey 是否由音量键触发切换
	 */
	public void setHandleVolumeKey(boolean handleVolumeKey) {
		this.handleVolumeKey = handleVolumeKey;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The guard reads as (interceptor set and refusing) or a fast click. In either case false
		// is returned, so the key gets its normal handling.
		if (handleVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			// 被拦截时不处理音量键
			if (interceptor != null && !interceptor.canToggle() || ClickGuard.isFastClick()) return false;

			// Toggles only while the view is visible and enabled; otherwise the key falls through
			// to the default handling.
			if (getVisibility() == VISIBLE && isEnabled()) {
				toggle();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or intercepted view consumes no touches, so later events of that gesture are
		// not delivered here.
		if (!isEnabled() || interceptor != null && !interceptor.canToggle()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				downX = event.getX();

				// Presses outside the touch circle are declined, which also means the up event for
				// that gesture never arrives.
				if (!isTouchOnKnob()) {
					return false;
				}
				downTime = SystemClock.elapsedRealtime();
				return true;
			case MotionEvent.ACTION_UP:
				if (handleTap(event)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
			default:
				break;
		}
		// Move events, and up events that were not taps, are still consumed.
		return true;
	}

	private boolean isTouchOnKnob() {
		float distanceX = Math.abs(downX - (viewWidth >>> 1));
		float distanceY = Math.abs(downY - (viewHeight >>> 1));
		// Uses the distance from the view center. For example, with touchRadius 40, a press at
		// (30,30) in a 100x100 view is about 28 away and counts.
		return Math.sqrt(distanceX*distanceX + distanceY*distanceY) <= touchRadius;
	}

	private boolean handleTap(MotionEvent event) {
		float upX = event.getX();
		float upY = event.getY();
		float distanceX = upX - downX;
		float distanceY = upY - downY;
		long intervalTime = SystemClock.elapsedRealtime() - downTime;
		// Both axes must move less than the touch slop, and the press must last under 500 ms.
		if (Math.abs(distanceX) < touchSlop
				&& Math.abs(distanceY) < touchSlop
				&& intervalTime < MAX_LONG_PRESS_INTERVAL) {
			toggle();
			return true;
		}
		return false;
	}

	private void toggle() {
		// Without a listener the state is not flipped, though the view is still redrawn.
		if (listener != null) {
			checked = !checked;
			if (checked) {
				listener.onChecked();
			} else {
				listener.onFinished(false);
			}
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		viewWidth = right - left;
		viewHeight = bottom - top;
		int viewSize = Math.min(viewWidth, viewHeight);

		// Example: a 100x120 px view at density 2 has strokeWidth 4, so outerRadius is (100-4)/2 =
		// 48, and touchRadius and circleRadius are 48-8 = 40. This leaves a gap between the ring
		// and the fill.
		outerRadius = (viewSize - strokeWidth) / 2f;
		touchRadius = outerRadius - dp(4);
		circleRadius = touchRadius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int centerX = viewWidth >>> 1;
		final int centerY = viewHeight >>> 1;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(strokeColor);
		canvas.drawCircle(centerX, centerY, outerRadius, paint);

		// Recording state: a fill-colored disc with an accent-colored rounded square of half-side
		// 2r/5. For example, r of 40 gives a 32 px square with 4 px corners.
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			canvas.drawCircle(centerX, centerY, circleRadius, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(accentColor);
			if (rect == null) {
				rect = new RectF();
			}
				rect.set(centerX - 2 * circleRadius / 5, centerY - 2.0f
						* circleRadius / 5, centerX + 2.0f * circleRadius / 5,
						centerY + 2.0f * circleRadius / 5);
			canvas.drawRoundRect(rect, circleRadius / 10, circleRadius / 10,
					paint);
		} else {
			// Idle state: a solid accent-colored disc inside the ring.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(accentColor);
			canvas.drawCircle(centerX, centerY, circleRadius, paint);
		}
	}

	/**
	 * Clears the recording state whether or not a listener is set, and passes stopManual on to
	 * onFinished.
	 */
	public void resetToggle(boolean stopManual) {
		checked = false;
		invalidate();
		if (listener != null) {
			listener.onFinished(stopManual);
		}
	}

	public void setOnToggleListener(ToggleListener listener) {
		this.listener = listener;
	}

	public void setOnToggleInterceptor(Interceptor interceptor) {
		this.interceptor = interceptor;
	}

	private float dp(float dp) {
		return dp * metrics.density;
	}
}
