/*
 * Shows a just-saved picture together with an ad slot and share targets. The host must call
 * setPreviewBitmap and setRect, and normally setAdvList, before the view is created. onCreateView
 * inflates the layout, wires the share list and the edit and one-more buttons, and fills the ad
 * slot: sid 28 requests a banner asynchronously, and any other ad is built as a native card at
 * once. adjustLayout then sizes the ad slot and the preview from the screen height. startAnimation
 * runs one ValueAnimator whose value is split into three phases: the image flies into place, the
 * buttons appear, and the share and ad panel slides up.
 */
package com.qihoo.mm.camera.kt.ui.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.prirara.module.ads.banner.AdvBannerListener
import com.prirara.module.ads.keep.AdvCardConfig
import com.prirara.module.ads.keep.IContract
import com.prirara.module.ads.keep.MagicAds
import com.prirara.module.sdk.AdListener
import com.meldabex.adv.help.entity.AdvData
import com.prirara.module.ads.card.AdReporter
import com.qihoo.adv.AdvUtils
import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.collage.result.view.ShareAppListView
import com.qihoo.mm.camera.kt.ads.AdvBannerRequester
import com.qihoo.mm.camera.share.ShareHelper
import com.qihoo360.mobilesafe.util.ScreenUtil
import de.greenrobot.event.EventBus

/**
 * @description: 带广告的保存成功页
 */
class SavingHasAdvFragment : SavingShareBaseFragment(), View.OnClickListener {
    lateinit var rootView: View
    lateinit var advLayout: FrameLayout
    lateinit var savedView: View
    lateinit var shareAdvLayout: ViewGroup
    lateinit var buttonsLayout: ViewGroup
    lateinit var gotoEdit: View
    lateinit var gotoOneMore: View
    lateinit var preImageView: ImageView
    lateinit var animateImageView: ImageView
    /**
     * Source rectangle, in pixels, where the animated copy of the picture starts; it must be set
     * before onCreateView runs with a bitmap, or reading it throws because it is lateinit.
     */
    private lateinit var rect: Rect

    /**
     * Height left above the share and ad panel once it rests; it bounds the preview height.
     */
    private var slideDistance: Float = 0.toFloat()
    /**
     * How far below its resting place the share and ad panel starts: the ad slot height plus
     * 142dp.
     */
    var shareTranslation: Float = 0.toFloat()
        private set
    private var screenHeight: Int = 0
    private var animator: ValueAnimator? = null
    /**
     * Start offset for the edit and one-more buttons, which slide up by 50dp while fading in.
     */
    val buttonsOffset: Float
    private var adView: IContract.IAdvView<AdvData, AdvCardConfig>? = null
    private var advData: AdvData? = null
    private var advDataList: List<AdvData>? = null
    private var clickListener: rx.functions.Action1<Int>? = null
    private var previewBitmap: Bitmap? = null
    private var imageHeight: Int = 0
    private var imageWidth: Int = 0
    private val adCardConfig = AdvCardConfig()

    init {
        mCanSharePop = false
        buttonsOffset = ScreenUtil.dpToPx(50f).toFloat()
    }

    fun setRect(rect: Rect) {
        this.rect = rect
    }

    fun setClickListener(listener: rx.functions.Action1<Int>?) {
        this.clickListener = listener
    }

    fun setPreviewBitmap(bitmap: Bitmap?) {
        this.previewBitmap = bitmap
    }

    /**
     * Only the first entry is bound or shown directly, so the list must not be empty; for sid 28
     * the whole list goes to the banner requester.
     */
    fun setAdvList(list: List<AdvData>) {
        this.advDataList = list
        advData = list[0]
    }

    override fun onCreateView(inflater: LayoutInflater,
            group: ViewGroup?,
            bundle: Bundle?
    ): View? {
        // Without a bitmap there is nothing to preview or animate, so an empty View is returned;
        // setPreviewBitmap must be called before the view is created.
        if (previewBitmap == null) {
            return View(context)
        }
        if (inflater != null) {
            rootView = inflater.inflate(R.layout.fragment_saving_has_adv_layout, group, false)
            advLayout = rootView.findViewById<FrameLayout>(R.id.adv_layout)!!
            savedView = rootView.findViewById<View>(R.id.saved_view)!!
            gotoEdit = rootView.findViewById<View>(R.id.edit)!!
            buttonsLayout = rootView.findViewById<ViewGroup>(R.id.buttons_layout)!!
            shareAdvLayout = rootView.findViewById<ViewGroup>(R.id.share_adv_layout)!!
            gotoOneMore = rootView.findViewById<View>(R.id.one_more)!!
            gotoEdit.setOnClickListener(this)
            gotoOneMore.setOnClickListener(this)
            shareAppListView = rootView.findViewById<ShareAppListView>(R.id.share_list_view)!!
            shareAppListView!!.setShareDataType(1)
            // arguments must be set or the !! throws; a share tap does nothing when this path is
            // empty, and it sets needResultPopup before handing the image to ShareHelper.
            val picturePath = arguments!!.getString("extras_picture_path")
            shareAppListView!!.setShareClickListener(object : ShareAppListView.ShareClickListener {
                override fun onShareClick(type: ShareHelper.ShareType) {
                    if (!TextUtils.isEmpty(picturePath)) {
                        needResultPopup = true
                        ShareHelper.shareImage(context, type, picturePath)
                    }
                }
            })

            // For sid 28 the slot is filled later through bannerListener.updateView. With no ad
            // set, advData is null and the else branch runs, but bindAdv and addAdView both do
            // nothing.
            when (advData?.sid) {
                28 ->
                    AdvBannerRequester.requestBanner(context!!, advDataList, bannerListener)
                else -> {
                    bindAdv(this.advData)
                    addAdView()
                }
            }

            preImageView = rootView.findViewById<ImageView>(R.id.image_view)!!
            animateImageView = rootView.findViewById<ImageView>(R.id.animate_image_view)!!
            preImageView.setImageBitmap(previewBitmap)

            // adjustLayout needs the image views found above, and startAnimation uses the
            // imageWidth that adjustLayout computes, so this order is required.
            adjustLayout()
            startAnimation()

            return rootView
        }
        return null
    }


    private fun adjustLayout() {
        val density = resources.displayMetrics.density
        val widthPixels = resources.displayMetrics.widthPixels.toFloat() / resources.displayMetrics.density
        // The ad width is the screen width minus a 32dp margin; sid 30 and 59 widen it to at least
        // bannerWidth dp, e.g. a 720px screen at density 3 gives 624px, which is 208dp, so it
        // becomes 900px.
        var adWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(32f)
        when (advData?.sid) {
            30, 59 -> {
                if (adWidth.toFloat() / resources.displayMetrics.density < bannerWidth) {
                    adWidth = Math.round(bannerWidth * density)
                }
            }
        }

        // Slot height is adWidth / 1.915 plus 56dp, e.g. 984px gives 513.8 + 168, rounded to
        // 682px; sid 30 and 59 instead use a fixed bannerHeight in dp.
        var round = Math.round(adWidth / 1.915f + ScreenUtil.dpToPx(56f))
        when (advData?.sid) {
            30, 59 -> {
                round = ScreenUtil.dpToPx(bannerHeight.toFloat())
            }
        }
        advLayout.layoutParams.height = round
        screenHeight = ScreenUtil.getScreenHeight()
        // Worked case: screen 2160px at density 3 with a 682px slot gives shareTranslation 1108,
        // slideDistance 1053 and imageHeight 753; a 3000x4000 bitmap then gets width 0.75 * 753,
        // which is 564.
        shareTranslation = round.toFloat() + ScreenUtil.dpToPx(142f)
        slideDistance = screenHeight - shareTranslation + 1
        imageHeight = (slideDistance - ScreenUtil.dpToPx(100f)).toInt()
        imageWidth = (previewBitmap!!.width.toFloat() / previewBitmap!!.height.toFloat() * imageHeight).toInt()
        savedView.layoutParams.width = imageWidth
        preImageView.layoutParams.width = imageWidth
        preImageView.layoutParams.height = imageHeight

        // The animated copy is placed exactly over rect through margins, so its parent must give
        // it MarginLayoutParams or the cast throws.
        val params = animateImageView.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = rect.top
        params.leftMargin = rect.left
        params.width = rect.width()
        params.height = rect.height()
        animateImageView.setImageBitmap(previewBitmap)
    }


    private fun startAnimation() {
        // The keyframes are spaced evenly in time, so 0 to 1, 1 to 1.5 and 1.5 to 3 each take
        // about a third of the 1000 ms.
        animator = ValueAnimator.ofFloat(0f, 1f, 1.5f, 3f)
        animator?.duration = 1000

        // Scale that turns the rect width into the final preview width, e.g. 270px to 564px gives
        // about 2.09.
        val endScale = imageWidth.toFloat() / rect.width().toFloat()

        val targetTop = ScreenUtil.dpToPx(56f)
        // The copy moves from rect.top up or down to 56dp from the top.
        val translationOffset = targetTop - rect.top
        animator?.addUpdateListener { animation ->

            when (val floatValue = animation.animatedValue as Float) {
                in 0.0..1.0 -> {
                    savedView.alpha = 0f
                    preImageView.visibility = View.INVISIBLE
                    val fraction = (floatValue - 0) / (1 - 0)
                    // Linear from 1 at fraction 0 to endScale at fraction 1.
                    val scale = 1 - (1 - endScale) * fraction
                    animateImageView.translationY = translationOffset * fraction
                    animateImageView.scaleX = scale
                    animateImageView.scaleY = scale
                }
                in 1.0..1.5 -> {
                    savedView.alpha = 0f
                    preImageView.visibility = View.INVISIBLE
                    val fraction = (floatValue - 1) / (1.5f - 1)
                    animateImageView.translationY = translationOffset.toFloat()
                    animateImageView.scaleX = endScale
                    animateImageView.scaleY = endScale
                    // Buttons rise from buttonsOffset to 0 and fade in over this phase.
                    buttonsLayout.translationY = buttonsOffset * (1 - fraction)
                    buttonsLayout.alpha = fraction
                }

                in 1.5..3.0 -> {
                    val fraction = (floatValue - 1.5f) / (3f - 1.5f)
                    buttonsLayout.translationY = 0f
                    buttonsLayout.alpha = 1f
                    // The panel slides from shareTranslation to 0 while the saved label fades in;
                    // the static preview replaces the animated copy, which by then sits at the
                    // same size and position.
                    shareAdvLayout.translationY = shareTranslation * (1 - fraction)
                    savedView.alpha = fraction * 1f
                    animateImageView.visibility = View.INVISIBLE
                    preImageView.visibility = View.VISIBLE
                }
            }

        }

        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Other components can react through the default EventBus; the event is this plain
                // string.
                EventBus.getDefault().post("SavingHasAdvFragment.onAnimationStart")
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The end state is forced here so views settle at their final values even if the
                // last frame or a cancel skipped part of the update path.
                animateImageView.translationY = translationOffset.toFloat()
                animateImageView.scaleX = endScale
                animateImageView.scaleY = endScale
                buttonsLayout.translationY = 0f
                buttonsLayout.alpha = 1f
                shareAdvLayout.translationY = 0f
            }
        })
        animator?.start()

        // Pivot at top centre, so scaling grows down and out from the top edge that the
        // translation targets.
        animateImageView.pivotX = (rect.width() / 2).toFloat()
        animateImageView.pivotY = 0f

        // These start positions are set right after start(); phase one never touches the panel or
        // the buttons, so they stay below and transparent until the later phases move them.
        shareAdvLayout.translationY = shareTranslation
        buttonsLayout.translationY = buttonsOffset
        buttonsLayout.alpha = 0f
    }


    /**
     * adCardConfig is one shared instance, so each call overwrites the previous settings; sid 33
     * drops all padding and sid 30 clears both gradient colours.
     */
    private fun bindAdv(data: AdvData?) {
        if (data != null) {
            this.advData = data
            adCardConfig.isComplain = false
            adCardConfig.cardStyle = 3
            adCardConfig.beginColor = -0x5050506
            val isSidThree = AdvUtils.isSidThree(data)
            adCardConfig.endColor = Color.parseColor("#3D000000")
            adCardConfig.btnColor[0] = Color.parseColor("#ff2196f3")
            adCardConfig.btnTextColor = Color.parseColor("#ffffffff")
            adCardConfig.textColor = Color.parseColor("#ff989898")
            adCardConfig.titleColor = Color.parseColor("#ff4c4c4c")
            if (data.sid == 33) {
                adCardConfig.cardPaddings = intArrayOf(0, 0, 0, 0)
            } else if (data.sid == 30) {
                adCardConfig.beginColor = 0
                adCardConfig.endColor = 0
            }
            adView = MagicAds.getAdCardView(context, advData, adCardConfig,
                    R.layout.ads_card_item_charging_native_tm_small_transparency1)
            // The listener gets the AdvUtils.isSidThree result for this ad.
            adView?.addAdListener(AdClickListener(isSidThree))
        }
    }


    private fun addAdView() {
        if (null != adView && null != advData) {
            val itemView = adView!!.itemView
            if (advData!!.sid == 33) {
                // Shrinks the sid 33 card by the same 32dp margin used elsewhere, e.g. 984 / 1080,
                // about 0.911 on a 1080px screen at density 3.
                val scale = ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 32f)).toFloat() * 1.0f / ScreenUtil.getScreenWidth(context)).toFloat()

                itemView.scaleX = scale
                itemView.scaleY = scale
            }
            // Clearing first keeps exactly one card in the slot, and the show is reported only
            // once the card is attached.
            advLayout.removeAllViews()
            advLayout.addView(itemView)
            AdReporter.reportShow(context, advData)
        }
    }

    override fun onClick(v: View) {
        // Forwards the clicked view id, which is R.id.edit or R.id.one_more, to the host; with no
        // listener set, taps are ignored.
        clickListener?.call(v.id)
    }


    /**
     * This property is initialised during construction, before onCreateView uses it; only
     * updateView acts, and a null view leaves the slot as it was.
     */
    private val  bannerListener = object : AdvBannerListener {
        override fun bannerSuccess(view: View) {
        }

        override fun bannerFailed() {

        }

        override fun updateView(mAdvData: AdvData, view: View?) {
            view?.let {
                advLayout.removeAllViews()
                advLayout.addView(it)
            }

        }

        override fun bannerOriginalView(advData1: AdvData, view: View) {
        }

        override fun bannerClick() {

        }
    }

    class AdClickListener(isSidThree: Boolean) : AdListener() {
        private var isSidThree = false

        init {
            this.isSidThree = isSidThree
        }

        override fun onAdClicked() {
            if (isSidThree) {
            }
        }
    }

    companion object {
        /**
         * Banner size in dp, used by adjustLayout for sid 30 and 59; the private setters keep
         * other classes from changing it.
         */
        var bannerWidth = 300
            private set
        var bannerHeight = 250
            private set
    }
}
