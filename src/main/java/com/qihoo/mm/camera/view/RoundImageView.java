/*
 * Masks the drawn image to a rectangle with 5dp rounded corners. After the image draws, an opaque
 * rounded-rect shape is painted over it with DST_IN, which keeps image pixels only where the shape
 * covers. onSizeChanged keeps the shape sized to the whole view.
 */
package com.qihoo.mm.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.mobilesafe.util.ScreenUtil;

public class RoundImageView extends android.support.v7.widget.AppCompatImageView {
	private Paint paint;
	private RoundRectShape shape;
	private float[] cornerRadii;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initShape(context);
	}

	private void initShape(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		// The eight values are x/y radius pairs for the four corners, all set to the same 5dp.
		cornerRadii = new float[8];
		for (int i = 0; i < 8; i++) {
			cornerRadii[i] = ScreenUtil.dpToPx(context, 5f);
		}
		shape = new RoundRectShape(cornerRadii, null, null);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF000000);
		paint.setFilterBitmap(true);
		// DST_IN keeps the destination only under the painted shape's alpha, so the black color
		// itself never appears.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		shape.resize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Restoring to the recorded count undoes the save below, along with any saves left
		// unbalanced by the image drawing.
		int count = canvas.getSaveCount();

		canvas.save();
		super.onDraw(canvas);

		if (shape != null) {
			shape.draw(canvas, paint);
		}
		canvas.restoreToCount(count);
	}
}
