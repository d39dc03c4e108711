package com.qihoo.mm.camera.kt.ui.store

import android.app.Activity
import android.net.Uri
import android.support.v7.widget.RecyclerView

/**
 * Follows the downloads the page started: a change of a watched sticker's download status
 * (download_status of the change URI) updates its cell, and the end of the download, done (4) or
 * failed back to 0 once it had begun (the restart's own reset to 0 comes first), ends the page's
 * loading state.
 */
class DynamicStickerItemChangedConsumer(private val page: DynamicStickerStoreFragment) {
    private val watched = HashMap<String, Int>()
    private val begun = HashSet<String>()
    private var adapter: RecyclerView.Adapter<*>? = null

    fun bindAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    fun watchDownload(activity: Activity?, itemId: String?, position: Int) {
        itemId ?: return
        watched[itemId] = position
    }

    fun onItemChanged(uri: Uri?) {
        val id = uri?.getQueryParameter("id") ?: return
        val status = uri.getQueryParameter("download_status")?.toIntOrNull() ?: return
        val position = watched[id] ?: return
        if (position < page.stickerItems.size && page.stickerItems[position].id == id) {
            page.stickerItems[position].downloadStatus = status
            adapter?.notifyItemChanged(position)
        }
        if (status in 1..3) {
            begun.add(id)
        }
        if (status == 4 || status == 0 && begun.contains(id)) {
            begun.remove(id)
            watched.remove(id)
            page.hideLoading()
        }
    }
}
