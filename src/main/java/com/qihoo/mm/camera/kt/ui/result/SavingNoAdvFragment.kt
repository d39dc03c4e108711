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

/**
 * Animates a copy of the saved image from rect to its laid-out place, then brings in the buttons
 * and the share list.
 */
class SavingNoAdvFragment : SavingShareBaseFragment(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var savedView: View
    private lateinit var preImageView: ImageView
    private lateinit var animateImageView: ImageView
    private lateinit var shareLayout: ViewGroup
    private lateinit var buttonsLayout: ViewGroup
    private lateinit var gotoOneMore: View
    private lateinit var gotoEdit: View
    private var bitmap3: Bitmap? = null
    lateinit var rect: Rect
    private var imageWidth: Int = 0
    private var imageHeight = 0
    private var screenHeight: Int = 0
    var clickListener: Action1<Int>? = null
    var shareLayoutHeight: Float = 0f
    private var availableHeight: Float = 0f
    private var animator: ValueAnimator? = null
    var imageScreenY: Int = 0
    var translationOffset: Float = 0f
    val buttonsOffset: Float = ScreenUtil.dpToPx(50f).toFloat()
    /**
     * Must be called before onCreateView. Without a bitmap, only an empty View is returned.
     */
    fun openCoinResult(bitmap: Bitmap?) {
        bitmap3 = bitmap
    }

    fun refreshCoinState(): View {
        return savedView
    }

    fun addCoinSlots(): ViewGroup {
        return buttonsLayout
    }

    fun checkRemainingSlots(): ImageView {
        return preImageView
    }

    fun remainingSlots(): ViewGroup {
        return shareLayout
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        if (bitmap3 == null) {
            // Nothing else is inflated here, so the lateinit views stay unset and no animation
            // runs.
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
        preImageView.setImageBitmap(bitmap3)
        // Must run before startAnimation, which reads imageWidth and shareLayoutHeight.
        layoutAnimateImage()
        startAnimation()
        return rootView
    }

    private fun layoutAnimateImage() {
        // The copy is placed exactly over rect using margins.
        val layoutParams = animateImageView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = rect.top
        layoutParams.leftMargin = rect.left
        layoutParams.width = rect.width()
        layoutParams.height = rect.height()
        animateImageView.setImageBitmap(bitmap3)
        screenHeight = ScreenUtil.getScreenHeight()
        // Needs a fixed pixel height. MATCH_PARENT or WRAP_CONTENT would give -1 or -2 here.
        shareLayoutHeight = shareLayout.layoutParams.height.toFloat()
        availableHeight =
            screenHeight.toFloat() - shareLayoutHeight - ScreenUtil.dpToPx(56f).toFloat()
        // Example: screen 1920, share layout 480 and density 3 give available 1920-480-168=1272.
        // Then imageHeight=min(801, 1272-228)=801.
        imageHeight =
            Math.min(ScreenUtil.dpToPx(267f), (availableHeight - ScreenUtil.dpToPx(76f)).toInt())
        // Keeps the bitmap's aspect ratio. A 1080x1440 bitmap at height 801 gives width 600.
        imageWidth = (bitmap3!!.width.toFloat() / bitmap3!!.height * imageHeight).toInt()
        savedView.layoutParams.width = imageWidth
        preImageView.layoutParams.width = imageWidth
        preImageView.layoutParams.height = imageHeight
        // Runs once, after the first layout. Until then translationOffset is 0, so early frames do
        // not move the copy.
        preImageView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                checkRemainingSlots().viewTreeObserver.removeOnGlobalLayoutListener(this)
                val location = IntArray(2)
                checkRemainingSlots().getLocationOnScreen(location)
                imageScreenY = location[1]
                translationOffset = (imageScreenY - rect.top).toFloat()
            }
        })
    }

    private fun startAnimation() {
        // The three segments share the 1000 ms evenly, about 333 ms each.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f, 1.5f, 3.0f)
        animator?.duration = 1000
        // The final scale of the copy. For example, 600 / 900 gives 0.667.
        var f = imageWidth.toFloat() / rect.width()
        // 0..1 moves and shrinks the image, 1..1.5 fades in the buttons, 1.5..3 slides in the share layout
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val animatedValue = valueAnimator.animatedValue as Float
                // The ranges overlap at 1.0 and 1.5. The first matching branch wins.
                if (animatedValue >= 0.0f && animatedValue <= 1.0f) {
                    refreshCoinState().alpha = 0.0f
                    checkRemainingSlots().visibility = View.INVISIBLE
                    var f2 = (animatedValue - 0.0f) / (1.0f - 0.0f)
                    // Scale goes linearly from 1 to f. With f=0.6 and f2=0.5, scale is 0.8.
                    var scale = 1 - (1 - f) * f2
                    animateImageView.translationY = f2 * translationOffset
                    animateImageView.scaleX = scale
                    animateImageView.scaleY = scale
                } else if (animatedValue >= 1.0f && animatedValue <= 1.5f) {
                    refreshCoinState().alpha = 0.0f
                    checkRemainingSlots().visibility = View.INVISIBLE
                    var f3 = (animatedValue - 1.0f) / (1.5f - 1.0f)
                    animateImageView.translationY = translationOffset
                    animateImageView.scaleX = f
                    animateImageView.scaleY = f
                    addCoinSlots().translationY = (1 - f3) * buttonsOffset
                    addCoinSlots().alpha = f3
                } else if (animatedValue >= 1.5f && animatedValue <= 3.0f) {
                    var f3 = (animatedValue - 1.5f) / (3.0f - 1.5f)
                    animateImageView.translationY = translationOffset
                    animateImageView.scaleX = f
                    animateImageView.scaleY = f
                    addCoinSlots().translationY = 0f
                    addCoinSlots().alpha = 1.0f
                    remainingSlots().translationY = (1 - f3) * shareLayoutHeight
                    refreshCoinState().alpha = 1.0f * f3
                    // From here the copy is hidden and the real preImageView is shown at the same
                    // place.
                    animateImageView.visibility = View.INVISIBLE
                    checkRemainingSlots().visibility = View.VISIBLE
                }
            }
        })
        animator?.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // SavingImageFragment listens for this exact string to hide its own image.
                EventBus.getDefault().post("SavingNoAdvFragment.onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Final positions are set again in case the last frame fell short of 3.0.
                animateImageView.translationY = translationOffset
                animateImageView.scaleX = f
                animateImageView.scaleY = f
                addCoinSlots().translationY = 0f
                addCoinSlots().alpha = 1.0f
                remainingSlots().translationY = 0f
            }
        })
        animator?.start()
        // Scaling about the top centre keeps the top edge fixed, so translationY alone sets the
        // final top.
        animateImageView.pivotX = (rect.width() / 2).toFloat()
        animateImageView.pivotY = 0f
        // Starting state: share layout pushed down by its own height, buttons 50 dp down and
        // transparent.
        shareLayout.translationY = shareLayoutHeight
        buttonsLayout.translationY = buttonsOffset
        buttonsLayout.alpha = 0.0f
    }

    override fun onClick(view: View) {
        // Forwards the clicked view's id. Clicks do nothing while clickListener is null.
        if (clickListener != null) {
            clickListener!!.call(view.id)
        }
    }

    companion object

}
