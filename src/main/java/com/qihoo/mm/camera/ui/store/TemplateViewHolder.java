/*
 * Binds one collage template goods entry into a store row: its name and description, a striped
 * background, the status button, the preview image and a debounced row click. Actions reach the
 * GoodsItemListener with the position captured at bind time, and a null listener ignores them.
 */
package com.qihoo.mm.camera.ui.store;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.widget.ProgressButton;

public class TemplateViewHolder extends GoodsViewHolder {

    private  ProgressButton statusButton;

    private  ImageView image;

    private LocaleTextView nameView;

    private LocaleTextView desView;

    private LinearLayout layout;

    public TemplateViewHolder(View view) {
        super(view);
        statusButton = (ProgressButton) view.findViewById(R.id.status_text);
        image = (ImageView) view.findViewById(R.id.template_img);
        nameView = (LocaleTextView) view.findViewById(R.id.item_store_templates_name);
        desView = (LocaleTextView) view.findViewById(R.id.item_store_templates_des);
        layout = (LinearLayout) view.findViewById(R.id.template_layout);
    }

    @Override
    public void bindGoods(final Goods goods, final GoodsItemListener listener, final int position) {
        nameView.setText(goods.name);
        desView.setText(goods.des);
        // Even positions get a fixed tinted background and odd positions white, so rows 0, 2 and 4
        // are tinted while 1 and 3 are white. Both branches set a color, so a recycled row never
        // keeps its old stripe.
        if (position % 2 == 0) {
            itemView.setBackgroundColor(Color.parseColor("#E8EBF2"));
        } else {
            itemView.setBackgroundColor(Color.WHITE);
        }
        statusButton.setGoods(goods);
        // onUpdate and onAction forward the goods the button reports, named g so it does not
        // shadow the bound goods. onBuy forwards only the position.
        statusButton.setOnActionListener(new ProgressButton.ProgressActionListener() {
            @Override
            public void onBuy(View view) {
                if (null != listener) {
                    listener.onItemBuyClick(view, position);
                }
            }

            @Override
            public void onUpdate(Goods g) {
                if (null != listener) {
                    listener.onItemUpdated(g);
                }
            }

            @Override
            public void onAction(View view, Goods g) {
                if (null != listener) {
                    listener.onItemActionClick(view, g, position);
                }
            }
        });
        // dontAnimate skips the crossfade, so the bitmap replaces any image the recycled row still
        // shows.
        Glide.with(itemView.getContext())
                .load(goods.img)
                .asBitmap()
                .dontAnimate()
                .into(image);
        // A fresh listener on each bind keeps the reported position current, and taps within 500
        // ms of the last accepted one are dropped.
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
