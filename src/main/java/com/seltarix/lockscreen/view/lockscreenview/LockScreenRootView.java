package com.seltarix.lockscreen.view.lockscreenview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seltarix.lockscreen.R;

/**
 * Holds the lock screen's content as page 1 of a pager whose page 0 is empty: sliding the content
 * away to the right, onto page 0, unlocks.
 */
public class LockScreenRootView extends FrameLayout {
    private final View content;
    private final ViewPager pager;
    private OnLockScreenFinishListener listener;

    public interface OnLockScreenFinishListener {
        void onFinish();
    }

    public LockScreenRootView(Context context) {
        super(context);
        content = LockScreenViewManager.getInstance.buildScreenLockView(context);
        pager = new ViewPager(context);
        pager.setId(R.id.main_float_viewPager_id);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = position == 0 ? new View(container.getContext()) : content;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(1, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0 && listener != null) {
                    listener.onFinish();
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnLockScreenFinishListener(OnLockScreenFinishListener listener) {
        this.listener = listener;
    }

    public View getCustomScreenLockView() {
        return content;
    }

    /** Shows the content again. */
    public void reset() {
        pager.setCurrentItem(1, false);
    }
}
