package com.qihoo.mm.camera.widget;

import android.support.v4.view.ViewPager;

import com.qihoo.mm.camera.widget.viewpager.pageIndicator.PageIndicatorView;

/**
 * A pager listener that keeps a page indicator in step and passes each event on to another
 * listener.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private PageIndicatorView pageIndicator;
    private ViewPager.OnPageChangeListener listener;

    public void setPageIndicator(PageIndicatorView pageIndicator) {
        this.pageIndicator = pageIndicator;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageIndicator != null) {
            pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageIndicator != null) {
            pageIndicator.onPageSelected(position);
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageIndicator != null) {
            pageIndicator.onPageScrollStateChanged(state);
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
