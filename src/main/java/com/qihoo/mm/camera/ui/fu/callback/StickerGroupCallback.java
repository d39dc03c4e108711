package com.qihoo.mm.camera.ui.fu.callback;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;

/**
 * The picker's side of one group page: selection across groups and downloads.
 */
public interface StickerGroupCallback {
    void onStickerSelected(DynStickerItem item, DynStickerGroup group, int position, int newPosition);

    void onSelectionCleared();

    void onDownloadRequested(DynStickerItem item, int position, int newPosition);

    void onRedownloadRequested(DynStickerItem item, int position, int newPosition);
}
