package com.qihoo.mm.camera.widget.viewpager.pageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.mm.camera.widget.viewpager.pageIndicator.animation.AnimationCallbacks;
import com.qihoo.mm.camera.widget.viewpager.pageIndicator.animation.SequentialSlideAnimation;

/**
 * A row of dots under a pager with the selected page's dot drawn as a bar that slides to the next
 * selection. As a page listener it follows the pager; a pager whose adapter is a DataSource (an
 * endless banner) is followed by its real positions.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    public interface DataSource {
        int getRealCount();

        int getRealPosition(int position);
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int radius;
    private final int padding;
    private final SequentialSlideAnimation animation;
    private int count;
    private int selection;
    private int rectStart;
    private int rectEnd;
    private ViewPager viewPager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        radius = (int) (3 * density);
        padding = (int) (8 * density);
        dotPaint.setColor(0x66FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
        animation = new SequentialSlideAnimation(new AnimationCallbacks.Callback2() {
            @Override
            public void onRectChanged(int start, int end) {
                rectStart = start;
                rectEnd = end;
                invalidate();
            }
        });
    }

    public void setCount(int count) {
        this.count = count;
        selection = Math.max(0, Math.min(selection, count - 1));
        rectStart = centerX(selection) - radius;
        rectEnd = centerX(selection) + radius;
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public int getSelection() {
        return selection;
    }

    /**
     * Slides the bar to the given page's dot.
     */
    public void setSelection(int position) {
        if (count <= 0 || position < 0 || position >= count || position == selection) {
            return;
        }
        int previous = selection;
        selection = position;
        animation.end();
        animation.animate(centerX(previous), centerX(position), radius, position < previous).start();
    }

    /**
     * Follows the pager; when a listener is given, that listener drives the indicator instead.
     */
    public void setViewPager(ViewPager pager, ViewPager.OnPageChangeListener listener) {
        viewPager = pager;
        if (listener == null) {
            pager.addOnPageChangeListener(this);
        }
    }

    private int centerX(int position) {
        return getPaddingLeft() + radius + position * (2 * radius + padding);
    }

    private int realPosition(int position) {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter instanceof DataSource ? ((DataSource) adapter).getRealPosition(position) : position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + Math.max(0, count * 2 * radius + (count - 1) * padding);
        int height = getPaddingTop() + getPaddingBottom() + 2 * radius;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(centerX(i), cy, radius, dotPaint);
        }
        if (count > 0) {
            rect.set(Math.min(rectStart, rectEnd), cy - radius, Math.max(rectStart, rectEnd), cy + radius);
            canvas.drawRoundRect(rect, radius, radius, selectedPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(realPosition(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
