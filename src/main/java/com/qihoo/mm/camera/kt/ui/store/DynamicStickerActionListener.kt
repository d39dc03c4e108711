package com.qihoo.mm.camera.kt.ui.store

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem

interface DynamicStickerActionListener {
    fun onItemAction(stickerItem: DynStickerItem?, position: Int, action: ItemCallBackAction)
}
