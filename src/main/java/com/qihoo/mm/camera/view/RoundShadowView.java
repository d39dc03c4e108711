/*
 * Button-like view that paints a filled rounded rectangle, or a circle when width equals height,
 * with a drop shadow, and changes fill color while touched. Colors, corner radius and shadow
 * padding come from RoundShadowView attributes or defaults. onMeasure records the size that onDraw
 * uses, and onTouchEvent recolors the shared paint and reports a click when the finger lifts.
 */
package com.qihoo.mm.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class RoundShadowView extends View {
	int cornerRadius;
	int shadowOffset;
	private Paint paint;

	private int normalColor;
	private int pressedColor;
	private int shadowColor;

	private int shadowPadding;
	private RectF rect = new RectF();
	OnRoundViewClickListener clickListener;

	private int viewWidth;
	private int viewHeight;

	Context context;
	public RoundShadowView(Context context) {
		this(context, null);
	}

	public RoundShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.RoundShadowView);
		normalColor = attributes.getColor(1,
				getResources().getColor(R.color.color_FC5959));
		shadowColor = attributes.getColor(3,
				getResources().getColor(R.color.color_4DFC5959));
		pressedColor = attributes.getColor(2,
				getResources().getColor(R.color.color_D74A4A));
		cornerRadius = (int) attributes.getDimension(
				0, ScreenUtil.dpToPx(context, 5f));
		shadowPadding = (int) attributes.getDimension(
				4, ScreenUtil.dpToPx(context, 5f));
		attributes.recycle();
		shadowOffset = ScreenUtil.dpToPx(context, 3f);
		initPaint();
	}

	private void initPaint() {
		// The software layer lets setShadowLayer render on shapes, which older
		// hardware-accelerated canvases ignore for non-text drawing.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		paint = new Paint();
		paint.setColor(normalColor);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the sizes straight from the incoming specs rather than from the final measured
		// size.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setShadowLayer(10, shadowOffset, shadowOffset, shadowColor);
		if (viewWidth == viewHeight) {
			// 100 by 100 with cornerRadius 10 gives radius 45 centered at (45, 45), leaving 10px
			// free for the shadow.
			int radius = (viewWidth - cornerRadius) / 2;
			canvas.drawCircle(radius, radius, radius, paint);
		} else {
			rect.left = 0;
			rect.top = 0;
			// 200 by 60 with shadowPadding 15 draws 0..185 by 0..45, leaving a strip on the right
			// and bottom for the offset shadow.
			rect.right = viewWidth - shadowPadding;
			rect.bottom = viewHeight - shadowPadding;
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			paint.setColor(pressedColor);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			paint.setColor(normalColor);
			invalidate();
			if (clickListener != null) {
				// Fires on every UP wherever the finger is lifted, since the touch position is
				// never checked.
				clickListener.onRoundViewClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			paint.setColor(normalColor);
			invalidate();
			break;
		}
		// Returning true for every action keeps each gesture's MOVE and UP events coming to this
		// view.
		return true;
	}

	public void setOnRoundViewClickListener(OnRoundViewClickListener listener) {
		clickListener = listener;
	}

	public interface OnRoundViewClickListener {
		void onRoundViewClick();
	}
}
