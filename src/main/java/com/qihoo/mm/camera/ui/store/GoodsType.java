/*
 * Categories of store goods, passed to adapter, loader, purchase and launcher calls.
 */
package com.qihoo.mm.camera.ui.store;

public enum GoodsType {
    FILTER, STICKER, COLLAGE, TERMINABLE_VIP, LIFELONG_VIP
}
