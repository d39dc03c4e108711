/*
 * Adds one exposed sticker reference to the placeholder box, and toString wraps the base
 * description around that value.
 */
package com.qihoo.mm.camera.collage.template.bean;

import com.google.gson.annotations.Expose;

/**
 * 贴纸占位.
 */
public class StickerPlaceholder extends BasePlaceholder {
    @Expose
    public String sticker;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StickerPlaceholder{");
        sb.append("BasePlaceholder='").append(super.toString()).append('\'');
        sb.append("sticker='").append(sticker).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
