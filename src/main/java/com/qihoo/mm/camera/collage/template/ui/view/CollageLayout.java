package com.qihoo.mm.camera.collage.template.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out on a template's work space: each child's LayoutParams hold its box in
 * work-space units (dp of a work space of the template's size) and its rotation. The layout takes
 * the largest size of the work space's ratio that fits, and scales the boxes to it.
 */
public class CollageLayout extends ViewGroup {

    private float workSpaceWidth = 500;
    private float workSpaceHeight = 500;

    public CollageLayout(Context context) {
        super(context);
    }

    public CollageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWorkSpaceSize(float width, float height) {
        workSpaceWidth = width;
        workSpaceHeight = height;
        requestLayout();
    }

    public float getWorkSpaceWidthDp() {
        return workSpaceWidth;
    }

    private float getScale() {
        return getMeasuredWidth() / workSpaceWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            height = Integer.MAX_VALUE;
        }
        float ratio = workSpaceWidth / workSpaceHeight;
        int w = width;
        int h = Math.round(width / ratio);
        if (h > height) {
            h = height;
            w = Math.round(height * ratio);
        }
        setMeasuredDimension(w, h);
        float scale = w / workSpaceWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(Math.round(lp.itemWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(lp.itemHeight * scale), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float scale = getScale();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = Math.round(lp.left * scale);
            int top = Math.round(lp.top * scale);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            child.setRotation(lp.degree);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children are kept sorted by zorder, so higher ones draw on top.
        int z = params instanceof LayoutParams ? ((LayoutParams) params).zorder : 0;
        int pos = getChildCount();
        while (pos > 0 && ((LayoutParams) getChildAt(pos - 1).getLayoutParams()).zorder > z) {
            pos--;
        }
        super.addView(child, index < 0 ? pos : index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, workSpaceWidth, workSpaceHeight, 0, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return generateDefaultLayoutParams();
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final float left;
        public final float top;
        public final float itemWidth;
        public final float itemHeight;
        public final int zorder;
        public final float degree;

        public LayoutParams(float left, float top, float right, float bottom, int zorder, float degree) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.left = left;
            this.top = top;
            this.itemWidth = right - left;
            this.itemHeight = bottom - top;
            this.zorder = zorder;
            this.degree = degree;
        }
    }
}
