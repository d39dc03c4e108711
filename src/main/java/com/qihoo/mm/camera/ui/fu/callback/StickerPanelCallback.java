package com.qihoo.mm.camera.ui.fu.callback;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;

/**
 * The camera page's side of the sticker picker: a sticker picked, the sticker removed, the
 * manage (delete) button pressed.
 */
public interface StickerPanelCallback {
    void onStickerCleared();

    void onStickerSelected(DynStickerItem item);

    void onDeleteClicked();
}
