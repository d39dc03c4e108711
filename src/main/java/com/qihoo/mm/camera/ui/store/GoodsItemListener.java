/*
 * Receives row events from the store view holders: row clicks, status-button actions and buy taps
 * with the row index, and item updates without one.
 */
package com.qihoo.mm.camera.ui.store;

import android.view.View;

import com.qihoo.mm.camera.bean.Goods;

interface GoodsItemListener {

    void onItemClick(View view, int index);

    void onItemActionClick(View view, Goods goods, int index);

    void onItemUpdated(Goods goods);

    void onItemBuyClick(View view, int index);
}
