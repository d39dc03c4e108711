/*
 * Shows the saved picture with an intro animation that starts from the caller-supplied rect and
 * ends at the laid-out preview position, then reveals the edit and one-more buttons and a share
 * list. Callers must set previewBitmap and rect before the view is created; without a bitmap the
 * fragment returns an empty View and sets nothing up. layoutAnimateImage sizes the views and
 * schedules the offset measurement, and startAnimation then drives one ValueAnimator through three
 * phases. Clicks on the two buttons forward the view id to clickListener, and share taps pass the
 * argument path to ShareHelper.
 */
package com.qihoo.mm.camera.kt.ui.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.collage.result.view.ShareAppListView
import com.qihoo.mm.camera.share.ShareHelper
import com.qihoo360.mobilesafe.util.ScreenUtil

import de.greenrobot.event.EventBus

import rx.functions.Action1

class SavingNoAdvFragment : SavingShareBaseFragment(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var savedView: View
    private lateinit var preImageView: ImageView
    private lateinit var animateImageView: ImageView
    private lateinit var shareLayout: ViewGroup
    private lateinit var buttonsLayout: ViewGroup
    private lateinit var gotoOneMore: View
    private lateinit var gotoEdit: View
    private var previewBitmap: Bitmap? = null
    /**
     * Starting bounds of the animated copy; it must be set before onCreateView, or the first read
     * throws.
     */
    lateinit var rect: Rect
    private var imageWidth: Int = 0
    private var imageHeight = 0
    private var screenHeight: Int = 0
    var clickListener: Action1<Int>? = null
    /**
     * Read from the declared layout height, so it is a pixel count only when the layout gives a
     * fixed height.
     */
    var shareLayoutHeight: Float = 0f
    private var availableHeight: Float = 0f
    private var animator: ValueAnimator? = null
    var imageScreenY: Int = 0
    /**
     * Both stay 0 until the first global layout, so frames drawn before then use no translation.
     */
    var translationOffset: Float = 0f
    /**
     * Starting downward offset of the buttons, which slide up by this amount while fading in.
     */
    val buttonsOffset: Float = ScreenUtil.dpToPx(50f).toFloat()
    fun setPreviewBitmap(bitmap: Bitmap?) {
        previewBitmap = bitmap
    }

    fun getSavedView(): View {
        return savedView
    }

    fun getButtonsLayout(): ViewGroup {
        return buttonsLayout
    }

    fun getPreImageView(): ImageView {
        return preImageView
    }

    fun getShareLayout(): ViewGroup {
        return shareLayout
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // Because nothing else is initialized on this path, the lateinit getters would throw if
        // called.
        if (previewBitmap == null) {
            return View(context)
        }
        rootView = layoutInflater.inflate(R.layout.fragment_saving_no_adv_layout, viewGroup, false)
        savedView = rootView.findViewById<View>(R.id.saved_view)!!
        gotoEdit = rootView.findViewById<View>(R.id.edit)!!
        buttonsLayout = rootView.findViewById<ViewGroup>(R.id.buttons_layout)!!
        shareLayout = rootView.findViewById<ViewGroup>(R.id.share_layout)!!
        gotoOneMore = rootView.findViewById<View>(R.id.one_more)!!
        gotoEdit.setOnClickListener(this)
        gotoOneMore.setOnClickListener(this)
        shareAppListView = rootView.findViewById<ShareAppListView>(R.id.share_list_view)!!
        shareAppListView!!.setShareDataType(1)
        // Read once and captured by the share listener below.
        val path: String? = arguments!!.getString("extras_picture_path")
        shareAppListView!!.setShareClickListener(object : ShareAppListView.ShareClickListener {
            override fun onShareClick(type: ShareHelper.ShareType?) {
                // needResultPopup is set only when a non-empty path is actually shared.
                if (path != null && !TextUtils.isEmpty(path)) {
                    needResultPopup = true
                    ShareHelper.shareImage(appContext, type, path)
                }
            }
        })
        preImageView = rootView.findViewById<ImageView>(R.id.image_view)!!
        animateImageView = rootView.findViewById<ImageView>(R.id.animate_image_view)!!
        preImageView.setImageBitmap(previewBitmap)
        // Must run before startAnimation, because endScale uses imageWidth computed here.
        layoutAnimateImage()
        startAnimation()
        return rootView
    }

    private fun layoutAnimateImage() {
        val layoutParams = animateImageView.layoutParams as ViewGroup.MarginLayoutParams
        // The animated copy is placed exactly over rect through margins; this assumes its parent
        // supplies MarginLayoutParams.
        layoutParams.topMargin = rect.top
        layoutParams.leftMargin = rect.left
        layoutParams.width = rect.width()
        layoutParams.height = rect.height()
        animateImageView.setImageBitmap(previewBitmap)
        screenHeight = ScreenUtil.getScreenHeight()
        shareLayoutHeight = shareLayout.layoutParams.height.toFloat()
        // For example, a 1920 px screen, a 480 px share layout and 56 dp = 168 px leave 1272 px.
        availableHeight =
            screenHeight.toFloat() - shareLayoutHeight - ScreenUtil.dpToPx(56f).toFloat()
        imageHeight =
            Math.min(ScreenUtil.dpToPx(267f), (availableHeight - ScreenUtil.dpToPx(76f)).toInt())
        // Keeps the bitmap's aspect ratio: a 1080x1440 bitmap at height 801 gives 0.75 * 801 =
        // 600.
        imageWidth = (previewBitmap!!.width.toFloat() / previewBitmap!!.height * imageHeight).toInt()
        savedView.layoutParams.width = imageWidth
        preImageView.layoutParams.width = imageWidth
        preImageView.layoutParams.height = imageHeight
        preImageView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first call, so the offset is measured only once.
                getPreImageView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                val location = IntArray(2)
                getPreImageView().getLocationOnScreen(location)
                imageScreenY = location[1]
                // For example, imageScreenY 400 and rect.top 300 give a 100 px downward move.
                translationOffset = (imageScreenY - rect.top).toFloat()
            }
        })
    }

    private fun startAnimation() {
        // With four keyframes the 1000 ms is split evenly over three intervals, about 333 ms per
        // phase.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f, 1.5f, 3.0f)
        animator?.duration = 1000
        // For example, imageWidth 600 and a rect 900 wide give about 0.667.
        var endScale = imageWidth.toFloat() / rect.width()
        // 0..1 moves and shrinks the image, 1..1.5 fades in the buttons, 1.5..3 slides in the share layout
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val animatedValue = valueAnimator.animatedValue as Float
                // The boundary values 1.0 and 1.5 fall into the earlier branch.
                if (animatedValue >= 0.0f && animatedValue <= 1.0f) {
                    getSavedView().alpha = 0.0f
                    getPreImageView().visibility = View.INVISIBLE
                    var fraction = (animatedValue - 0.0f) / (1.0f - 0.0f)
                    // Scale goes linearly from 1 to endScale: 0.6 and fraction 0.5 give 0.8.
                    var scale = 1 - (1 - endScale) * fraction
                    animateImageView.translationY = fraction * translationOffset
                    animateImageView.scaleX = scale
                    animateImageView.scaleY = scale
                } else if (animatedValue >= 1.0f && animatedValue <= 1.5f) {
                    getSavedView().alpha = 0.0f
                    getPreImageView().visibility = View.INVISIBLE
                    var fraction = (animatedValue - 1.0f) / (1.5f - 1.0f)
                    animateImageView.translationY = translationOffset
                    animateImageView.scaleX = endScale
                    animateImageView.scaleY = endScale
                    // The buttons slide from buttonsOffset to 0 while their alpha rises from 0 to
                    // 1.
                    getButtonsLayout().translationY = (1 - fraction) * buttonsOffset
                    getButtonsLayout().alpha = fraction
                } else if (animatedValue >= 1.5f && animatedValue <= 3.0f) {
                    var fraction = (animatedValue - 1.5f) / (3.0f - 1.5f)
                    animateImageView.translationY = translationOffset
                    animateImageView.scaleX = endScale
                    animateImageView.scaleY = endScale
                    getButtonsLayout().translationY = 0f
                    getButtonsLayout().alpha = 1.0f
                    // The share layout rises from its full height to 0 while the saved view fades
                    // in; the animated copy is swapped for the real preview.
                    getShareLayout().translationY = (1 - fraction) * shareLayoutHeight
                    getSavedView().alpha = 1.0f * fraction
                    animateImageView.visibility = View.INVISIBLE
                    getPreImageView().visibility = View.VISIBLE
                }
            }
        })
        animator?.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // SavingImageFragment listens for this string and hides its own image when it
                // arrives.
                EventBus.getDefault().post("SavingNoAdvFragment.onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Forces the final state in case the last frame did not land exactly on 3.0; this
                // also runs if the animator is cancelled.
                animateImageView.translationY = translationOffset
                animateImageView.scaleX = endScale
                animateImageView.scaleY = endScale
                getButtonsLayout().translationY = 0f
                getButtonsLayout().alpha = 1.0f
                getShareLayout().translationY = 0f
            }
        })
        animator?.start()
        // A top-center pivot makes scaling shrink toward the top edge, so translationY alone sets
        // the image's top position.
        animateImageView.pivotX = (rect.width() / 2).toFloat()
        animateImageView.pivotY = 0f
        // Starting positions keep the share layout and buttons hidden until their phases move
        // them.
        shareLayout.translationY = shareLayoutHeight
        buttonsLayout.translationY = buttonsOffset
        buttonsLayout.alpha = 0.0f
    }

    override fun onClick(view: View) {
        if (clickListener != null) {
            // Receives the id of the edit or one-more view.
            clickListener!!.call(view.id)
        }
    }

    companion object

}
