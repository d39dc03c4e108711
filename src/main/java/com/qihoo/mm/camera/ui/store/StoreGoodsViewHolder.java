/*
 * Binds one Goods to a store row: a rounded, centre-cropped image and a ProgressButton that draws
 * the item's purchase or progress state. bind maps the button's buy, update and action events, and
 * taps on the image, onto a StoreActionListener. It passes the holder's adapter position or the
 * Goods, whichever that listener method takes. The placeholder and tag drawables are built once
 * per holder and reused on every bind.
 */
package com.qihoo.mm.camera.ui.store;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.ui.drawable.DrawableUtils;
import com.qihoo.mm.camera.widget.ProgressButton;
import com.qihoo.mm.camera.glide.RoundedCornerTransform;
import com.qihoo360.mobilesafe.util.AppContextHolder;


public class StoreGoodsViewHolder extends BaseGoodsViewHolder {

    private ImageView image;
    private ProgressButton actionButton;
    private Drawable placeholder;
    private Drawable tagDrawable;

    public StoreGoodsViewHolder(View itemView) {
        super(itemView);

        image = (ImageView) itemView.findViewById(R.id.iv_store_image);
        actionButton = (ProgressButton) itemView.findViewById(R.id.tv_store_text);
        // Sized from itemSize so the placeholder matches the square row.
        placeholder = DrawableUtils.loadResizedDrawable(R.drawable.black_big_logo_bg, itemSize, itemSize);
        tagDrawable = AppContextHolder.getContext().getResources().getDrawable(R.drawable.store_tag_bg);
    }

    @Override
    public void bind(final Goods item, final StoreActionListener listener) {
        // The same tag drawable serves as both the progress fill and its background.
        actionButton.setmProgressDrawable(tagDrawable);
        actionButton.setmProgressDrawableBg(tagDrawable);
        actionButton.setGoods(item);
        // A new listener is set on every bind, so a recycled holder reports events for its current
        // item.
        actionButton.setOnActionListener(new ProgressButton.ProgressActionListener() {
            @Override
            public void onBuy(View view) {
                if (listener != null) {
                    // The position is read at tap time, so it follows moves in the list.
                    // RecyclerView gives NO_POSITION (-1) if the holder is no longer bound.
                    listener.onPurchase(getAdapterPosition());
                }
            }

            @Override
            public void onUpdate(Goods item) {
                if (listener != null) {
                    // Update passes the Goods itself rather than a position, while the other
                    // actions also pass getAdapterPosition().
                    listener.onApply(item);
                }
            }

            @Override
            public void onAction(View view, Goods item) {
                if (listener != null) {
                    listener.onRedeem(item, getAdapterPosition());
                }
            }
        });
        // CenterCrop runs first and then RoundedCornerTransform with radius 8, and the shared
        // placeholder covers both loading and errors.
        Glide.with(AppContextHolder.getContext()).load(item.img).dontAnimate().placeholder(placeholder).error(placeholder).bitmapTransform(new Transformation[]{new CenterCrop(AppContextHolder.getContext()), new RoundedCornerTransform(AppContextHolder.getContext(), 8)}).into(image);
        // A tap on the image opens the preview of the item at the current adapter position.
        image.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onPreview(getAdapterPosition());
                }
            }
        });
    }
}
