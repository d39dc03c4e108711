/*
 * Draws a dashed white outline rectangle inside the view, with an aspect ratio (width over height)
 * set by setRatio. onDraw recomputes the rectangle from the current size and ratio on every draw.
 * The outline fills one axis and is centred along the axis that has spare room, inset so the
 * stroke stays inside the view. setLineColor and setBrokenLine change the shared paint that onDraw
 * uses.
 */
package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RatioRectView extends View {
    private Paint paint;
    private float ratio = 1f;
    private int strokeWidth = 5;
    private Rect rect = new Rect();

    public RatioRectView(Context context) {
        super(context);
        initPaint();
    }

    public RatioRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        //设置画笔
        paint = new Paint();
        //设置画笔的类型
        paint.setStyle(Paint.Style.STROKE);
        //设置抗锯齿
        paint.setAntiAlias(true);
        //设置画笔的颜色
        paint.setColor(Color.WHITE);
        //设置画笔的宽度
        paint.setStrokeWidth(strokeWidth);
        //设置虚线
        paint.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));
    }

    /**
     * ratio is width divided by height. A value of 1 fills the view, below 1 gives a narrower
     * frame and above 1 gives a shorter one.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setBrokenLine(boolean isBroken) {
        if (isBroken)
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        else
            paint.setPathEffect(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画矩形
        int width = this.getWidth() - strokeWidth;
        int height = this.getHeight() - strokeWidth;
        //画边线
        int xOffset = strokeWidth / 2;

        if (ratio == 1) {
            rect.left = xOffset;
            rect.top = xOffset;
            rect.bottom = rect.top + height;
            rect.right = rect.left + width;
        } else if (ratio < 1) {
            // Width follows from the full height; for example, a 400x400 view with ratio 0.5 gives
            // 200, so left is 100 and right is 300.
            int invisibleWidth = (int) (this.getHeight() * ratio);
            rect.left = (this.getWidth() - invisibleWidth) / 2;
            rect.top = xOffset;
            rect.bottom = rect.top + height;
            rect.right = invisibleWidth + rect.left;
        } else {
            // Height follows from the full width; for example, a 400x400 view with ratio 2 gives
            // 200, so top is 100 and bottom is 300.
            int vertical = (int) (this.getWidth() / ratio);
            rect.left = xOffset;
            rect.top = (this.getHeight() - vertical) / 2;
            rect.bottom = vertical + rect.top;
            rect.right = rect.left + width;
        }
        canvas.drawRect(rect, paint);
    }
}
