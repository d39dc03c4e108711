/*
 * Section row model: data is the thumbnail path, and themeName is the identity key.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import com.qihoo.mm.camera.widget.filterpanel.BaseModel;

class StickerSectionItem extends BaseModel<String> {
    public String themeName;
    // position of the section's first sticker in the element list
    public int firstElementPosition;

    /**
     * Equality and hash use themeName only; a null name equals nothing, not even another null, so
     * indexOf never finds a null theme.
     */
    @Override
    public int hashCode() {
        return  themeName == null ? 0 : themeName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof StickerSectionItem) {
            final StickerSectionItem another = (StickerSectionItem) o;
            if (another.themeName != null && this.themeName != null) {
                equal = another.themeName.equals(this.themeName);
            }
        }
        return equal;
    }
}
