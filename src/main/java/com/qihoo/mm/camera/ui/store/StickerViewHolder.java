/*
 * Binds one sticker goods entry into a store row: its image, name and description, a debounced row
 * click and the status button. Every action goes to the GoodsItemListener with the position
 * captured at bind time, and a null listener turns each tap into a no-op. Unlike the filter row,
 * this row has no breviary section.
 */
package com.qihoo.mm.camera.ui.store;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.widget.ProgressButton;

public class StickerViewHolder extends GoodsViewHolder {

    private ImageView image;

    private LocaleTextView nameView;

    private LocaleTextView desView;

    private  ProgressButton statusButton;

    public StickerViewHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.sticker_img);
        nameView = (LocaleTextView) view.findViewById(R.id.item_store_stickers_name);
        desView = (LocaleTextView) view.findViewById(R.id.item_store_stickers_des);
        statusButton = (ProgressButton) view.findViewById(R.id.status_text_stickers);
    }

    @Override
    public void bindGoods(final Goods goods, final GoodsItemListener listener, final int position) {
        // dontAnimate shows the loaded bitmap without a crossfade, replacing any image left over
        // from the row's previous item.
        Glide.with(itemView.getContext())
            .load(goods.img)
            .asBitmap()
            .dontAnimate()
            .into(image);
        nameView.setText(goods.name);
        desView.setText(goods.des);
        // Each bind replaces the click listener, so a recycled row reports its current position. A
        // tap within 500 ms of the last accepted one is dropped.
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (null != listener) {
                    listener.onItemClick(view, position);
                }
            }
        });
        // The button gets the goods before its listener is set. onBuy and onAction forward the
        // bound position, while onUpdate passes only the goods it reports.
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
    }
}
