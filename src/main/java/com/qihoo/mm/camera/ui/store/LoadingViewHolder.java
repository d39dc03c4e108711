/*
 * Holds the footer row shown while more goods load. It looks up the progress bar in its layout and
 * ignores every bind argument, so the null goods the adapter passes is never read.
 */
package com.qihoo.mm.camera.ui.store;

import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;

public class LoadingViewHolder extends GoodsViewHolder {

    private MoreLoadingProgressbar loadingBar;

    public LoadingViewHolder(View view) {
        super(view);
        loadingBar = (MoreLoadingProgressbar) view.findViewById(R.id.more_loading);
    }

    @Override
    public void bindGoods(Goods goods, GoodsItemListener listener, int position) {

    }
}
