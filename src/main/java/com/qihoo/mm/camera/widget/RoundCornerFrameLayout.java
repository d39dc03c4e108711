/*
 * Clips its children to a rounded rectangle covering the whole layout. The corner radius is read
 * once from the RoundCornerFrameLayout styleable at construction. onSizeChanged rebuilds the clip
 * path from the new size, and dispatchDraw applies that path before the children draw.
 */
package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.R;

public class RoundCornerFrameLayout extends FrameLayout {
    private Path clipPath;
    private float cornerRadius;
    private float width;
    private float height;
    private RectF rectF;
    private Paint paint;

    public RoundCornerFrameLayout(Context context) {
        this(context, null);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final int radiusDef = 5;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerFrameLayout);
        try {
            // Reads index 0 of the styleable; the default of 5 is used as-is in pixels, and the
            // result is truncated to whole pixels. On any read error the default is used, and the
            // array is recycled either way.
            cornerRadius = (int) typedArray.getDimension(0, radiusDef);
        } catch (Exception er) {
            cornerRadius = radiusDef;
        } finally {
            typedArray.recycle();
        }

        //实例化路径
        clipPath = new Path();
        //实例化矩形（这是要裁剪的区域）
        rectF = new RectF();
        //实例化画笔
        paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);
        // Draws through a software layer so that canvas.clipPath in dispatchDraw does not depend
        // on hardware-accelerated path clipping.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 更新要裁剪的区域
     */
    private void updateClipPath() {
        //清除裁剪区域
        clipPath.reset();
        //把矩形区域赋值给rectF
        rectF.set(0, 0, width, height);
        //将rectF作为圆角矩形放在路径内，方向为顺时针
        clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        //刷新当前的View视图
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips rebuilding the path and redrawing when the size has not actually changed.
        if (width == w && height == h) {
            return;
        }

        width = (float) w;
        height = (float) h;

        updateClipPath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        //裁剪区域
        canvas.clipPath(clipPath);
        // Clipping before super.dispatchDraw makes every child draw inside the rounded path; the
        // layout's own background, drawn earlier in draw(), is not clipped.
        super.dispatchDraw(canvas);
    }
}
