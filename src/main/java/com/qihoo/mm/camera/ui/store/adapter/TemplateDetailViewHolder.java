/*
 * Holds one template detail cell whose root view is an ImageView, loading its URL as a bitmap
 * through Glide.
 */
package com.qihoo.mm.camera.ui.store.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.qihoo.mm.camera.ui.drawable.DrawableUtils;

public class TemplateDetailViewHolder extends ViewHolderBase<String> {
    /**
     * Public so the adapter can replace its layout params on every bind.
     */
    public ImageView imageView;

    private final Drawable placeholder = DrawableUtils.createLogoPlaceholder();

    @Override
    protected void onBind(String data) {
        loadImage(data);
    }

    public TemplateDetailViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        imageView = (ImageView) itemView;
    }

    protected void loadImage(String url) {
        // Unlike StickerViewHolder, there is no destroyed-context check and no wait for a measured
        // width. The placeholder shows while loading.
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .placeholder(placeholder)
                .into(imageView);
    }
}
