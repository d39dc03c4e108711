/*
 * Callbacks for store actions on an item: purchase, preview, redeem and apply.
 */
package com.qihoo.mm.camera.ui.store;

import com.qihoo.mm.camera.bean.Goods;

public interface StoreActionListener {

    void onPurchase(int position);

    void onPreview(int position);

    void onRedeem(Goods goods, int position);

    void onApply(Goods goods);
}
