package com.qihoo.mm.camera.ui.store.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The store's banner row: one page per banner, sized by the caller, reporting each shown page and
 * each click to the listener.
 */
public class BannerFragment extends Fragment {
    private ArrayList<Banner> banners;
    private int width;
    private int height;
    private BannerListener listener;

    public static BannerFragment newInstance(ArrayList<Banner> banners, int width, int height) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putSerializable("banners", banners);
        args.putInt("width", width);
        args.putInt("height", height);
        fragment.setArguments(args);
        return fragment;
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        banners = (ArrayList<Banner>) getArguments().getSerializable("banners");
        width = getArguments().getInt("width");
        height = getArguments().getInt("height");
        ViewPager pager = new ViewPager(inflater.getContext());
        pager.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, final int position) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(parent.getContext()).load(banners.get(position).getImage()).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onBannerClick(view, banners.get(position), position);
                        }
                    }
                });
                parent.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onBannerShow(banners.get(position), position);
                }
            }
        });
        if (listener != null && !banners.isEmpty()) {
            listener.onBannerShow(banners.get(0), 0);
        }
        return pager;
    }
}
