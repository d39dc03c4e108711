package com.qihoo.mm.camera.ui.store;

/**
 * A store page that shows a loading state while its host works for it.
 */
public interface StoreLoadingListener {
    void showLoading(boolean isShowLoading);

    void hideLoading();
}
