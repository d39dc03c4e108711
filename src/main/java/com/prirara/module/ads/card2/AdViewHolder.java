package com.prirara.module.ads.card2;

import android.content.Context;
import android.view.View;

import com.prirara.module.ads.intf.IBaseHolder;

/**
 * Holds a card's views and the ad data and config it shows. {@code data}/{@code config} and
 * {@code itemData}/{@code itemConfig} always hold the same objects.
 */
abstract class AdViewHolder implements IBaseHolder<Object, Object> {
    View itemView;
    View rootView;
    Context context;
    Object data;
    Object config;
    Object itemData;
    Object itemConfig;

    AdViewHolder(View itemView, Object data, Object config) {
        bindItemView(itemView);
        this.data = data;
        this.config = config;
        this.itemData = data;
        this.itemConfig = config;
    }

    @Override
    public void bindItemView(View view) {
        this.itemView = view;
        this.rootView = view;
        this.context = view.getContext();
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public Object getConfig() {
        return config;
    }

    @Override
    public void setItemData(Object data, Object config) {
        this.data = data;
        this.config = config;
        this.itemData = data;
        this.itemConfig = config;
    }
}
