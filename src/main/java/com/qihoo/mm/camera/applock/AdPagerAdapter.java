package com.qihoo.mm.camera.applock;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.mm.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the unlock overlay: the lock page (type 0), then one page per ad (type 1).
 */
public class AdPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<AdvData> ads;
    private OnAdClickListener listener;

    public interface OnAdClickListener {
        void onAdClicked();
    }

    public AdPagerAdapter(Context context, List<AdvData> ads) {
        this.context = context;
        this.ads = new ArrayList<>(ads);
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        this.listener = listener;
    }

    public int getItemType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return ads.size() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        if (position == 0) {
            page = new View(context);
        } else {
            AdvData ad = ads.get(position - 1);
            page = LayoutInflater.from(context).inflate(R.layout.applock_ad_page, container, false);
            ((TextView) page.findViewById(R.id.title)).setText(ad.title);
            ((TextView) page.findViewById(R.id.des)).setText(ad.des);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void destroy() {
        listener = null;
        ads.clear();
    }
}
