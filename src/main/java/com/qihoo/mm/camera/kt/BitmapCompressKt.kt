/*
 * Decodes an image file, scales both axes by one factor and writes the result as JPEG to the
 * target path, off the calling thread. The action receives (100, null) on success or (0,
 * throwable) when any step throws.
 */
package com.qihoo.mm.camera.kt

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor
import rx.functions.Action2

/**
 * 按比例缩放图片并保存为JPEG，结果通过action回调
 */
fun compressBitmap(from: String, to: String, action: Action2<in Int, in Throwable?>, quality: Int, scale: Float, executor: Executor?) {
    val bitmapRunnable = {
        try {
            val storePath = from
            val destPath = to
            val bitmap = BitmapFactory.decodeFile(storePath)
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            // With scale 0.5, a 2000x1000 bitmap becomes 1000x500; the true flag filters while
            // scaling.
            val scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            FileOutputStream(File(destPath)).use { scaled.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            action.call(100, null)
        } catch (throwable: Throwable) {
            action.call(0, throwable)
        }
    }

    // Without an executor, each call starts its own new thread.
    executor?.execute(bitmapRunnable)
            ?: Thread { bitmapRunnable() }.start()

}
