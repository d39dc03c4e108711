/*
 * Callbacks a grid cell sends when a tap selects or deselects its sticker.
 */
package com.qihoo.mm.camera.ui.deletesticker;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;

public interface StickerSelectListener {
    void onSelect(DynStickerItem item, int position);

    void onDeselect(DynStickerItem item, int position);
}
