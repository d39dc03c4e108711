/*
 * Receives a store listing's outcome: the loaded goods, an empty page with its number, or an
 * error.
 */
package com.qihoo.mm.camera.ui.store;

import com.qihoo.mm.camera.bean.Goods;

import java.util.List;

public interface StoreLoadCallback {
    void onLoaded(List<Goods> bas);

    void onEmpty(int currPage);

    void onError();
}
