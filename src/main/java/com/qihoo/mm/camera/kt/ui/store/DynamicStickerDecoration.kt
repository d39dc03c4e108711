package com.qihoo.mm.camera.kt.ui.store

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem
import com.qihoo360.mobilesafe.util.ScreenUtil

/**
 * Even gaps around the cells of the three-column sticker grid.
 */
class DynamicStickerDecoration(private val items: List<DynStickerItem>) : RecyclerView.ItemDecoration() {
    private val space = ScreenUtil.dpToPx(6f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0 || position >= items.size) {
            return
        }
        outRect.set(space / 2, if (position < 3) space else 0, space / 2, space)
    }
}
