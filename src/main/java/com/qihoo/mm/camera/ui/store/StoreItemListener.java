/*
 * Callbacks through which a store list reports item clicks, goods clicks, goods actions with an
 * int code, and item deletions.
 */
package com.qihoo.mm.camera.ui.store;

import com.qihoo.mm.camera.bean.Goods;

public interface StoreItemListener {

    void onItemClick(int item);

    void onGoodsClick(Goods goods);

    void onGoodsAction(Goods goods, int action);

    void onItemDelete(int item);

}
