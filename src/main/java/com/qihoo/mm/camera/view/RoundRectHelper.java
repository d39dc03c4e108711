/*
 * Gives a ViewGroup's drawing rounded corners by wrapping the child drawing between beginDraw and
 * endDraw. beginDraw opens an offscreen layer the size of the target and fills it with a
 * background color. endDraw erases four corner wedges from that layer with DST_OUT and restores
 * it, compositing the rounded result. The calls must be paired in that order in one draw pass,
 * because endDraw's restore pops the layer that beginDraw saved.
 */
package com.qihoo.mm.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;

public class RoundRectHelper {
	private int lastHeight;
	private int lastWidth;
	private ViewGroup target;
	private int cornerSize = 0;
	private RectF rect = null;
	private int backgroundColor = Color.WHITE;
	private PorterDuffXfermode xfermode;
	private Paint cornerPaint;
	private Paint layerPaint;
	private Path clipPath;

	/**
	 * 圆角帮助类
	 */
	public RoundRectHelper(Context context, AttributeSet attrs,
			ViewGroup targetView) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot equals null");
		}
		if (targetView == null) {
			throw new IllegalArgumentException("targetView cannot equals null");
		}
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.NewsRoundRectLayout);
			// Attribute index 1 supplies the corner size in pixels and index 0 supplies the fill
			// color; without them, the corners stay square on white.
			cornerSize = a.getDimensionPixelOffset(1, 0);
			backgroundColor = a.getColor(0, Color.WHITE);
			a.recycle();
		}
		this.target = targetView;

		this.target.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cornerPaint.setStyle(Paint.Style.FILL);
		cornerPaint.setColor(Color.WHITE);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

		layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		layerPaint.setXfermode(null);
	}

	private RectF getRect() {
		// Rebuilds the layer bounds when the target's size differs from the size that the last
		// endDraw recorded.
		if (rect == null || isSizeChanged()) {
			rect = new RectF(0, 0, target.getWidth(), target.getHeight());
		}
		return rect;
	}

	private boolean isSizeChanged() {
		return target.getWidth() != lastWidth
				|| target.getHeight() != lastHeight;
	}

	/**
	 * 开始画内容 要在super.dispatchDraw之前调用
	 * 
	 * @param canvas
	 */
	public void beginDraw(Canvas canvas) {
		canvas.saveLayer(getRect(), layerPaint, Canvas.ALL_SAVE_FLAG);

		canvas.drawColor(backgroundColor);
	}

	/**
	 * 结束画内容 要在super.dispatchDraw之后调用
	 * 
	 * @param canvas
	 */
	public void endDraw(Canvas canvas) {
		cornerPaint.setXfermode(xfermode);

		drawCorners(canvas);

		cornerPaint.setXfermode(null);

		canvas.restore();

		lastWidth = target.getWidth();
		lastHeight = target.getHeight();
	}

	private void drawCorners(Canvas canvas) {
		// Built once and then cached; with cornerSize 0 no path is created and nothing is erased.
		if (clipPath == null && cornerSize > 0) {
			clipPath = new Path();
			// 左上角，其余三个角由镜像得到
			clipPath.moveTo(0, cornerSize);
			clipPath.lineTo(0, 0);
			clipPath.lineTo(cornerSize, 0);
			RectF r = new RectF(0, 0, cornerSize * 2, cornerSize * 2);
			// Sweeps from (c, 0) counterclockwise to (0, c) on the circle inscribed in the 2c
			// square, so the closed path is the wedge outside a rounded top-left corner.
			clipPath.arcTo(r, -90, -90);
			clipPath.close();
		}

		if (clipPath != null) {
			canvas.drawPath(clipPath, cornerPaint);

			canvas.save();
			// Mirrors the top-left wedge to the top-right: with width 200, (0, 0) maps to (200, 0)
			// and (10, 0) maps to (190, 0).
			canvas.translate(target.getWidth(), 0);
			canvas.scale(-1, 1);
			canvas.drawPath(clipPath, cornerPaint);
			canvas.restore();

			canvas.save();
			canvas.translate(0, target.getHeight());
			canvas.scale(1, -1);
			canvas.drawPath(clipPath, cornerPaint);
			canvas.restore();

			canvas.save();
			canvas.translate(target.getWidth(), target.getHeight());
			canvas.scale(-1, -1);
			canvas.drawPath(clipPath, cornerPaint);
			canvas.restore();
		}
	}
}
