/*
 * Receives the start and end of a purchase and the GoodsResponse it produced.
 */
package com.qihoo.mm.camera.ui.store;

import com.qihoo.mm.camera.bean.GoodsResponse;

interface PurchaseCallback {

    void onPurchaseStart();

    void onPurchaseResult(GoodsResponse application);

    void onPurchaseEnd();
}
