/*
 * Shows the captured bitmap in a line-loading image view while the picture at picPath is
 * compressed into a new storage path on a background executor. When the view reports loading
 * finished, the image's window bounds go into rect, the two caption views slide apart and fade,
 * and after 400 ms callback receives toPath and rect. A result code of 100 marks the view as saved
 * and registers the file with the media store on its own thread. The fragment also listens on
 * EventBus for the animation-start strings posted by the result fragments, and hides its image
 * when one arrives. bitmap and the "extras_picture_path" argument must be set before the view is
 * created.
 */
package com.qihoo.mm.camera.kt.ui.result

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.album.ListenerManager
import com.qihoo.mm.camera.collage.result.view.LineLoadAutoSizeImageView
import com.qihoo.mm.camera.kt.compressBitmap
import com.qihoo.mm.camera.lockscreen.util.UiDelayHelper
import com.qihoo.mm.camera.storage.CameraStorage
import com.qihoo.mm.camera.ui.fragment.BaseFragment
import com.qihoo.mm.camera.utils.BitmapUtil
import com.qihoo.mm.camera.utils.MediaStoreUtils
import com.qihoo.mm.camera.utils.ThreadPools
import com.qihoo360.mobilesafe.share.SharedPrefs
import com.qihoo360.mobilesafe.util.AppContextHolder
import com.qihoo360.mobilesafe.util.ScreenUtil
import com.qihoo360.mobilesafe.util.ToastHelper

import de.greenrobot.event.EventBus

import rx.functions.Action2

class SavingImageFragment : BaseFragment() {
    var bitmap: Bitmap? = null
    var callback: Action2<String, Rect>? = null
    /**
     * Filled in window coordinates when loading finishes; this same instance is passed to
     * callback, so the receiver sees any later change to it.
     */
    val rect = Rect()
    lateinit var picPath: String
    /**
     * Assigned in saveImageAsync and read both by the delayed callback and by the media-store
     * thread.
     */
    lateinit var toPath: String
    lateinit var rootView: View
    lateinit var shareText: View
    lateinit var collageResultSavedText: View
    lateinit var resultImage: LineLoadAutoSizeImageView

    /**
     * EventBus calls this on the main thread; either result fragment's animation-start string
     * hides this image.
     */
    fun onEventMainThread(event: String) {
        if (event == "SavingHasAdvFragment.onAnimationStart" || event == "SavingNoAdvFragment.onAnimationStart") {
            resultImage.visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregistration in onDestroy, so events reach the
        // fragment for its whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        if (layoutInflater != null) {
            rootView = layoutInflater.inflate(R.layout.saving_progress_layout, viewGroup, false)
            resultImage = rootView.findViewById<LineLoadAutoSizeImageView>(R.id.collage_result_image)!!
            shareText = rootView.findViewById<View>(R.id.share_text)!!
            collageResultSavedText = rootView.findViewById<View>(R.id.collage_result_saved_text)!!
            resultImage.alpha = 1f
            // Must run after the views above are assigned, because the listener and loading code
            // use resultImage.
            setupResultImage()
            return rootView
        }
        return null
    }

    fun setupResultImage() {
        resultImage.setOnLoadingListener(object : LineLoadAutoSizeImageView.LoadingListener {
            override fun onFinished() {
                resultImage.setProgress(0f)
                val location = IntArray(2)
                resultImage.getLocationInWindow(location)
                // For example, location (40, 300) and a 600x800 view give Rect(40, 300, 640,
                // 1100).
                rect.set(
                    location[0],
                    location[1],
                    location[0] + resultImage.width,
                    location[1] + resultImage.height
                )
                // callback is read when the runnable runs, so it only needs to be set within those
                // 400 ms.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (callback != null) {
                            callback!!.call(toPath, rect)
                        }
                    }
                }, 400)
                // The share text moves down by 20 dp and the saved text moves up by 20 dp; both
                // fade to zero over 500 ms.
                var dp2px: Float = ScreenUtil.dpToPx(20.0f).toFloat()
                shareText.animate().apply {
                    this.translationY(dp2px)
                    alpha(0.0f)
                    duration = 500
                }.start()
                collageResultSavedText.animate().apply {
                    duration = 500
                    translationY(-dp2px)
                    alpha(0.0f)
                }.start()
            }
        })
        // The loading animation starts with delayMillis (2000 ms) before saving begins.
        resultImage.startLoading(delayMillis)
        // picPath must be assigned before saveImageAsync reads it; a missing argument throws here.
        picPath = arguments!!.getString("extras_picture_path")!!
        resultImage.setImageBitmap(bitmap)
        saveImageAsync()
    }

    private fun saveImageAsync() {
        // The destination name comes from the current time, so each save gets its own path.
        toPath = CameraStorage.getImagePath(System.currentTimeMillis())
        val qualityScale = BitmapUtil.getQualityScale(SharedPrefs.getPicQuality(AppContextHolder.getContext()))
        compressBitmap(
            picPath,
            toPath,
            object : Action2<Any?, Any?> {
                override fun call(code: Any?, error: Any?) {
                    // code must be a Number and error null or a Throwable; anything else throws a
                    // ClassCastException.
                    onResult((code as Number).toInt(), error as Throwable?)
                }

                // 100: the image was written, -1: saving failed
                fun onResult(code: Int, error: Throwable?) {
                    // An error wins over any code: the failure toast is posted and the code is
                    // ignored.
                    if (error != null) {
                        UiDelayHelper.post(Runnable {
                            ToastHelper.getInstance().show(R.string.photo_save_failed)
                        })
                        return
                    }
                    when (code) {
                        100 -> {
                            UiDelayHelper.post(Runnable {
                                resultImage.setProgress(1f)
                                resultImage.setSavedPhotoStatus(true)
                            })
                            // Media-store insertion, scanning and the broadcast run off the
                            // calling thread, after the UI update has been queued.
                            object : Thread() {
                                override fun run() {
                                    super.run()
                                    MediaStoreUtils.insertImage(AppContextHolder.getContext(), toPath)
                                    MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), toPath)
                                    ListenerManager.getInstance().sendMediaBroadcast(
                                        appContext,
                                        toPath,
                                        false
                                    )
                                }
                            }.start()
                        }
                        -1 -> {
                            // Any other code arriving without an error does nothing.
                            ToastHelper.getInstance().show(R.string.photo_save_failed)
                        }
                    }
                }
            },
            4096,
            qualityScale,
            ThreadPools.getExecutor()
        )
    }

    companion object {
        private var delayMillis = 2000L
    }
}
