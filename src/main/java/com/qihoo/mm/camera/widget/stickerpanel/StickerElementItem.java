/*
 * Element row model whose data is a single Sticker.
 */
package com.qihoo.mm.camera.widget.stickerpanel;

import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.widget.filterpanel.BaseModel;

class StickerElementItem extends BaseModel<Sticker> {
}
