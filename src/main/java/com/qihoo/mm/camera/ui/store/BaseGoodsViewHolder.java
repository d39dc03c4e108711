package com.qihoo.mm.camera.ui.store;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.bean.Goods;
import com.qihoo360.mobilesafe.util.ScreenUtil;

/**
 * A cell of the store's two-column goods grids; itemSize is the side of one cell.
 */
public abstract class BaseGoodsViewHolder extends RecyclerView.ViewHolder {
    protected final int itemSize = ScreenUtil.getScreenWidth() / 2;

    public BaseGoodsViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Goods item, StoreActionListener listener);
}
