/*
 * Base RecyclerView row for store goods; each subclass binds one Goods item, its list position and
 * a GoodsItemListener to its own views.
 */
package com.qihoo.mm.camera.ui.store;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.bean.Goods;

public abstract class GoodsViewHolder extends RecyclerView.ViewHolder {

    public GoodsViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindGoods(Goods item, GoodsItemListener listener, int position);

}
