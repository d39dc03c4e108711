package com.qihoo.mm.camera.ui.store;

import com.qihoo.mm.camera.bean.Goods;

/**
 * Store UI callbacks; the tab values are defined by the implementer.
 */
public interface StoreActionListener {

    void onTabSelected(int tab);

    void onCategorySelected(int tab);

    void onGoodsPurchase(Goods goods, int tab);

    void onGoodsClicked(Goods goods);
}
