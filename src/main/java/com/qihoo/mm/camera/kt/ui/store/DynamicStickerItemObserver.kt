package com.qihoo.mm.camera.kt.ui.store

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

/**
 * Hands the changes of the dynamic sticker table to the consumer, on the main thread.
 */
class DynamicStickerItemObserver(private val consumer: DynamicStickerItemChangedConsumer) : ContentObserver(Handler(Looper.getMainLooper())) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        consumer.onItemChanged(uri)
    }
}
