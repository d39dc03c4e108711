/*
 * Supplies banner pages to a ViewPager, one image per CategoryItem, and maps padded pager
 * positions back to real item indices for the page indicator. With two or more items the
 * constructor builds its own list with the last item prepended and the first appended, and
 * infinite records that. instantiatePage reuses a passed-in view through its tagged holder, loads
 * the item image with Glide and forwards taps to the listener set by setItemClickListener.
 */
package com.qihoo.mm.camera.ui.vip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.CategoryItem;
import com.qihoo.mm.camera.widget.viewpager.RecyclingPagerAdapter;
import com.qihoo.mm.camera.widget.viewpager.pageIndicator.PageIndicatorView;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends RecyclingPagerAdapter implements PageIndicatorView.DataSource {
    private Context context;
    private Drawable placeholderBg;
    /**
     * Padded copy built by the constructor; the list passed in is only read.
     */
    private List<CategoryItem> items;
    private BannerItemClickListener itemClickListener;
    private LayoutInflater inflater;
    /**
     * True only when padding was added, that is when the input had two or more items.
     */
    private boolean infinite;

    public void setItemClickListener(BannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public BannerPagerAdapter(Context context, List<CategoryItem> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.placeholderBg = AppContextHolder.getResources().getDrawable(R.drawable.home_banner_default_bg);
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList();
        // Example: A, B, C becomes C, A, B, C, A with count 5. With zero or one item the list is
        // copied unchanged and infinite stays false.
        if(list.size() > 1) {
            // Wrap the list with the last item in front and the first item at the end for endless paging.
            CategoryItem startItem = (CategoryItem)list.get(0);
            CategoryItem endItem = (CategoryItem)list.get(list.size() - 1);
            this.items.addAll(list);
            this.items.add(0, endItem);
            this.items.add(startItem);
            this.infinite = true;
        } else {
            this.infinite = false;
            this.items.addAll(list);
        }

    }

    public boolean isInfinite() {
        return this.infinite;
    }

    @Override
    public View instantiatePage(final int position, View view, ViewGroup container) {
        BannerPagerAdapter.BannerViewHolder holder;
        // A recycled page arrives with its holder already in the tag; only a null view is
        // inflated.
        if(view == null) {
            view = this.inflater.inflate(R.layout.layout_home_banner_viewpager_item, null);
            holder = new BannerViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (BannerViewHolder)view.getTag();
        }

        final CategoryItem item = (CategoryItem)this.items.get(position);
        // position is the padded pager index, not the real index; each bind replaces the previous
        // click listener on the reused ImageView.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(BannerPagerAdapter.this.itemClickListener != null) {
                    BannerPagerAdapter.this.itemClickListener.onItemClick(view, item, position);
                }

            }
        });
        holder.imageView.setBackground(this.placeholderBg);
        holder.imageView.setVisibility(View.VISIBLE);
        Glide.with(this.context).load(item.img).centerCrop().into(holder.imageView);
        return view;
    }

    @Override
    public int getCount() {
        return this.items == null?0:this.items.size();
    }

    /**
     * Tracing A, B, C padded to five pages: 0 maps to 2 (the copy of C), 4 maps to 0 (the copy of
     * A), and 2 maps to (2 - 1) % 3 = 1. Without padding the position is returned unchanged.
     */
    @Override
    public int getRealPosition(int position) {
        if(this.infinite) {
            if(position == 0) {
                position = this.getRealCount() - 1;
            } else if(position == this.getCount() - 1) {
                position = 0;
            } else {
                position = (position - 1) % this.getRealCount();
            }
        }

        return position;
    }

    /**
     * Excludes the two padding pages, so the indicator shows one dot per original item.
     */
    @Override
    public int getRealCount() {
        return this.infinite?this.getCount() - 2:this.getCount();
    }

    private static class BannerViewHolder {
        View rootView;
        ImageView imageView;

        public BannerViewHolder(View view) {
            this.rootView = view.findViewById(R.id.root);
            this.imageView = (ImageView)view.findViewById(R.id.image);
        }
    }
}
