/*
 * A page indicator that does not count pager page 0: scroll and selection events for position 0
 * are dropped, and later positions are shifted down by one, so pager page 3 selects indicator
 * position 2.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo.mm.camera.widget.viewpager.pageIndicator.PageIndicatorView;

public class SWTPageIndicatorView extends PageIndicatorView {
    public SWTPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SWTPageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position > 0) {
            super.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }

    @Override public void onPageSelected(int position) {
        if (position > 0) {
            super.onPageSelected(position - 1);
        }
    }
}
