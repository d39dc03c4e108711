package com.qihoo.mm.camera.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * A PagerAdapter that keeps the views of destroyed pages and hands them back as convertView, like
 * a list adapter.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final ArrayDeque<View> scrap = new ArrayDeque<>();

    public abstract View instantiatePage(int position, View convertView, ViewGroup container);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = instantiatePage(position, scrap.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrap.push(view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
