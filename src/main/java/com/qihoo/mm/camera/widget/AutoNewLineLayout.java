/*
 * Lays out children left to right and wraps to a new row when the next child would pass the width
 * left after padding, with horizontalSpacing between neighbours in a row and verticalSpacing
 * between rows. Both spacings come from styled attributes read once in the constructor. onMeasure
 * walks the children to find the widest row and the total height of all rows, and onLayout repeats
 * a similar walk to place each child at its left/top corner. Both cast child params to
 * MarginLayoutParams, which the three generateLayoutParams overrides supply.
 */
package com.qihoo.mm.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.R;

public class AutoNewLineLayout extends ViewGroup {

    /**
     * 水平间距
     */
    protected float horizontalSpacing = 0;
    /**
     * 垂直间距
     */
    protected float verticalSpacing = 0;

    public AutoNewLineLayout(Context context) {
        this(context, null);
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoNewLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoNewLineLayout);
        try {
            // Dimensions are returned in pixels, and 0 is used when the attribute is absent, so
            // the layout works with no spacing set.
            horizontalSpacing = typedArray.getDimension(0, 0);
            verticalSpacing = typedArray.getDimension(1, 0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The call supplies a default measured size, and setMeasuredDimension at the end replaces
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //得到布局限制大小和布局大小测量模式
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //最终测量的宽高
        int measureWidth = 0;
        int measureHeight = 0;

        // lineWidth and lineHeight describe the row being filled; lineCount is how many visible
        // children it holds so far.
        int lineWidth = 0;
        int lineHeight = 0;
        int lineCount = 0;

        //获取子View的数量
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                //如果子View不可见需要做特殊处理，如果他是最后一个View需要把当前行计入总宽高
                if (i == childCount - 1) {
                    measureWidth = Math.max(measureWidth, lineWidth);
                    measureHeight += lineHeight;
                }
                continue;
            }

            //为子View设置大小设置最大高度和宽度
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            //获取子View的LayoutParams
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            //获取子View的高度和宽度
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            // jiange is 0 for the first child of a row, so a row never starts with spacing.
            float jiange = 0;
            if (lineCount > 0) {
                jiange = horizontalSpacing;
            }

            //如果宽度布局大小超过限制宽度进行换行
            if ((lineWidth + childWidth + jiange) > (sizeWidth - getPaddingLeft() - getPaddingRight())) {
                //换行后需要更新整体控件的高度和宽度
                measureWidth = Math.max(measureWidth, lineWidth);
                // The compound += casts the float sum back to int, truncating any fraction of
                // verticalSpacing; spacing follows each closed row but not the last one.
                measureHeight += (lineHeight + verticalSpacing);
                //换行新的一行高度
                lineHeight = childHeight;
                //换行新的一行宽度
                lineWidth = childWidth;
                // Reset to 0 and then raised to 1 at the end of the loop, so the next child on the
                // new row gets spacing again.
                lineCount = 0;
            } else {
                //没有换行时候则在实时更新当前行高度和宽度
                lineHeight = Math.max(lineHeight, childHeight);
                lineWidth += childWidth + jiange;
            }

            //最后一个子View时把当前行计入总宽高
            if (i == childCount - 1) {
                measureWidth = Math.max(lineWidth, measureWidth);
                measureHeight += lineHeight;
            }

            lineCount++;
        }

        //获取当前宽度大小
        int finalWidth = modeWidth == MeasureSpec.EXACTLY
                ? sizeWidth : measureWidth + getPaddingLeft() + getPaddingRight();

        //获取当前高度大小
        int finalHeight = modeHeight == MeasureSpec.EXACTLY
                ? sizeHeight : measureHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //测量限制的宽度
        int sizeWidth = r - l;

        //设置起点坐标
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineHeight = 0;
        int lineCount = 0;

        //获取子View的数量
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            //获取子View的高度和宽度
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            //如果换行时候需要切换新的一行
            if ((left + childWidth + getPaddingRight()) > sizeWidth) {
                //坐标X移动到开头位置
                left = getPaddingLeft();
                //坐标Y移动到到新的一行
                top += (lineHeight + verticalSpacing);
                //换行后此行行高重置为0
                lineHeight = 0;
                lineCount = 0;
            }

            //布局子View的位置
            child.layout(left + params.leftMargin,
                    top + params.topMargin,
                    left + params.leftMargin + child.getMeasuredWidth(),
                    top + params.topMargin + child.getMeasuredHeight());

            //计算下一次安放子View的坐标X
            left += childWidth;

            //为下一次安放子View的坐标X坐标加上合适的间隔
            if (lineCount != childCount - 1) {
                // left is an int, so += truncates a fractional horizontalSpacing.
                left += horizontalSpacing;
            }

            //更新行高
            lineHeight = Math.max(lineHeight, childHeight);
            lineCount++;
        }
    }

    /**
     * Children inflated from XML get margin params, which the casts in onMeasure and onLayout
     * depend on.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to wrap_content with zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
