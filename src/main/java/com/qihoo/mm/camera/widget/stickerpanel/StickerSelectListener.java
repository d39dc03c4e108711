/*
 * Callbacks that carry the Sticker behind a tap on an element row.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

public interface StickerSelectListener<D> {
    void onStickerSelected(D data);
    void onStickerPreview(D data);
}
