/*
 * Binds one filter goods entry into a store list row: its text fields, preview image, status
 * button and a debounced row click. Every user action goes to the GoodsItemListener with the row
 * position captured at bind time. Each callback checks the listener for null, so a holder bound
 * without one ignores taps.
 */
package com.qihoo.mm.camera.ui.store;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.widget.ProgressButton;
import com.qihoo.mm.camera.widget.filterpanel.SectionView;

public class FilterViewHolder extends GoodsViewHolder {

    private  ProgressButton statusButton;

    private  ImageView image;

    private SectionView breviaryView;

    private LocaleTextView nameView;

    private LocaleTextView desView;

    public FilterViewHolder(View view) {
        super(view);
        statusButton = (ProgressButton) view.findViewById(R.id.status_text);
        image = (ImageView) view.findViewById(R.id.filter_img);
        breviaryView = (SectionView) view.findViewById(R.id.item_store_filters_breviary);
        nameView = (LocaleTextView) view.findViewById(R.id.item_store_filters_name);
        desView = (LocaleTextView) view.findViewById(R.id.item_store_filters_des);
    }

    @Override
    public void bindGoods(final Goods goods, final GoodsItemListener listener, final int position) {
        // breviary is shown in the SectionView, while name and des go into the locale-aware text
        // views.
        breviaryView.setText(goods.breviary);
        nameView.setText(goods.name);
        desView.setText(goods.des);
        // The button gets the goods before its listener is attached. onBuy and onAction forward
        // the bound position, while onUpdate passes only the goods the button reports.
        statusButton.setGoods(goods);
        statusButton.setOnActionListener(new ProgressButton.ProgressActionListener() {
            @Override
            public void onBuy(View view) {
                if (null != listener) {
                    listener.onItemBuyClick(view, position);
                }
            }

            @Override
            public void onUpdate(Goods goods) {
                if (null != listener) {
                    listener.onItemUpdated(goods);
                }
            }

            @Override
            public void onAction(View view, Goods goods) {
                if (null != listener) {
                    listener.onItemActionClick(view, goods, position);
                }
            }
        });
        // dontAnimate skips Glide's crossfade, so the new bitmap replaces whatever image the
        // recycled ImageView held from its previous item.
        Glide.with(itemView.getContext())
                .load(goods.img)
                .asBitmap()
                .dontAnimate()
                .into(image);
        // Each bind replaces the row's click listener, so a recycled row reports its new position.
        // Double taps within 500 ms reach onItemClick only once.
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (null != listener) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }
}
