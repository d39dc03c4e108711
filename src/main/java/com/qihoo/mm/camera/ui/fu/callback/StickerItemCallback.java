package com.qihoo.mm.camera.ui.fu.callback;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;

/**
 * Taps on a sticker cell, by the cell's state.
 */
public interface StickerItemCallback {
    void onItemSelected(DynStickerItem item, int newPosition);

    void onItemDeselected(DynStickerItem item, int newPosition);

    void onDownloadClicked(DynStickerItem item, int newPosition);

    void onClearSelection();

    void onRedownloadClicked(DynStickerItem item, int newPosition);

    void onDeleteClicked();
}
