/*
 * Receives a download's loading start and end and its saved-package success, and supplies the host
 * Activity the download task uses.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;

import com.qihoo.mm.camera.bean.Goods;

interface StoreDownloadCallback {
    void onLoadStart();

    void onGoodsApplied(int position, Goods item);

    void onLoadEnd();

    void onGoodsDownloaded(int position, Goods item);

    Activity getHostActivity();
}
