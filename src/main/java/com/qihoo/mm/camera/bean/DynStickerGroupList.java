/*
 * Pairs a category string with the dynamic sticker groups listed under it.
 */
package com.qihoo.mm.camera.bean;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;

import java.util.List;

public class DynStickerGroupList {
    public String category;

    public List<DynStickerGroup> groups;
}
