/*
 * Covers the store screen's actions on a goods item (select, buy, share, preview, download start
 * and end), plus refresh, loading more and access to the host Activity.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;

import com.qihoo.mm.camera.bean.Goods;

interface StoreActionCallback {


    void onGoodsSelected(int pos, Goods goods);

    void onGoodsBought(int pos, Goods goods);

    void onRefresh();


    void onGoodsShared(int pos, Goods item);

    Activity getActivityContext();

    void onGoodsPreview(int pos, Goods item);

    void onGoodsDownloadStart(int pos, Goods item);

    void onGoodsDownloadEnd(int pos, Goods goods);

    void onMoreLoad();
}
