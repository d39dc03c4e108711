package com.qihoo.mm.camera.ui.fu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrolling row of tabs over a ViewPager: the factory builds the tabs, a tap on a tab shows
 * its page, and the tab of the page on screen is marked selected.
 */
public class PagerIndicator extends HorizontalScrollView {

    public interface TabViewFactory {
        void createTabs(ViewGroup container, int position);
    }

    private final LinearLayout container;
    private TabViewFactory factory;
    private ViewPager viewPager;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabViewFactory(TabViewFactory factory) {
        this.factory = factory;
        if (viewPager != null) {
            buildTabs();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        buildTabs();
    }

    public View getTabView(int position) {
        return container.getChildAt(position);
    }

    private void buildTabs() {
        if (factory == null) {
            return;
        }
        factory.createTabs(container, viewPager.getCurrentItem());
        for (int i = 0; i < container.getChildCount(); i++) {
            final int page = i;
            container.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
        }
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == position);
        }
    }
}
