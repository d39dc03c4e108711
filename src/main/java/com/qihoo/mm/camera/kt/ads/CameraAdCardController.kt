/*
 * Shows a camera ad card for one ad group and requests fresh ads when none is usable, up to
 * maxRetries times per round. show takes the first cached ad for the group, builds a card view,
 * attaches a listener that tracks reward, close and error, then asks the AdCardListener whether to
 * play. When no usable ad exists, startRequest begins a group request and subscribes to EventBus.
 * The matching AdvEvent unsubscribes, clears the requesting flag and posts show(false). The atomic
 * flags and counter are shared between the caller's thread and the EventBus background thread.
 */
package com.qihoo.mm.camera.kt.ads

import com.Pinkamena
import com.prirara.module.ads.keep.AdvCardConfig
import com.prirara.module.ads.keep.AdvCardType
import com.prirara.module.ads.keep.MagicAds
import com.prirara.module.sdk.AdListener
import com.meldabex.adv.help.AdvDataHelper
import com.meldabex.adv.help.entity.AdvData
import com.meldabex.adv.help.eventbus.AdvEvent
import com.qihoo.mm.camera.lockscreen.util.UiDelayHelper
import com.qihoo360.mobilesafe.util.AppContextHolder
import de.greenrobot.event.EventBus
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 相机广告卡片的请求与展示
 */
class CameraAdCardController private constructor(private val groupId: Int, private val maxRetries: Int) {

    interface AdCardListener {
        // 返回false不播广告
        fun shouldShowAd() : Boolean
        // 激励广告的结果
        fun onAdResult(rewarded: Boolean)
        // shouldShowAd返回false时回调
        fun onNoAd()
    }

    private var listener: AdCardListener? = null

    /**
     * Set by the card's onRewarded and read in onAdClosed; it is reset on display and at the end
     * of each show that reaches a usable ad.
     */
    private var rewarded = false

    companion object {
        /**
         * Starts a group request without subscribing for its result, so no automatic show follows.
         */
        fun beginRequest(groupId: Int) {
            AdvDataHelper.getInstance().beginRequestAdvGroup(groupId)
        }

        fun create(groupId: Int, maxRetries: Int): CameraAdCardController {
            return CameraAdCardController(groupId, maxRetries)
        }
    }

    /**
     * Stays true from startRequest until the matching event arrives; show refuses to run while it
     * is set.
     */
    private val requesting = AtomicBoolean(false)
    private val retryCount = AtomicInteger(0)
    /**
     * Blocks a second play while an ad is on screen; onAdClosed and onError clear it.
     */
    private var adShown = AtomicBoolean(false)

    fun setPlayListener(playListener: AdCardListener) {
        listener = playListener
    }

    private fun startRequest() {
        // compareAndSet lets only one request be in flight, so concurrent show calls cannot start
        // or subscribe twice.
        if (requesting.compareAndSet(false, true)) {
            AdvDataHelper.getInstance().beginRequestAdvGroup(groupId)
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    /**
     * greenrobot EventBus delivers to this method name on a background thread.
     */
    fun onEventBackgroundThread(advEvent: AdvEvent?) {
        if (advEvent == null) {
            return
        }

        // Events for other groups are ignored, and the subscription stays in place.
        if (advEvent.mid == groupId) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
            requesting.compareAndSet(true, false)
            if (maxRetries > 0) {
                // The retry show is posted through UiDelayHelper instead of running on the
                // EventBus background thread.
                UiDelayHelper.post(object : Runnable {
                    override fun run() {
                        show(false)
                    }
                })
            }
        }
    }

    private fun currentData(): AdvData? {
        val list: List<AdvData>? = AdvDataHelper.getInstance().getAdvData(AppContextHolder.getContext(), groupId)
        return if (list == null || list.isEmpty()) {
            null
        } else list[0]
    }

    /**
     * 展现广告
     */
    fun show(showEmptyAd: Boolean) {
        // While a request is in flight, the caller is told there was no reward.
        if (requesting.get()) {
            listener?.let {
                it.onAdResult(false)
            }
            return
        }

        // 重试次数用尽时，主动展示会重置重试次数
        if (showEmptyAd && retryCount.get() >= maxRetries) {
            retryCount.getAndSet(0)
        }

        val data = currentData()
        if (data == null) {
            // getAndIncrement compares the old value: with maxRetries 2, requests start at counts
            // 0 and 1, and the third attempt moves the count to 3 without requesting.
            if (maxRetries > 0 && retryCount.getAndIncrement() < maxRetries) {
                startRequest()
            }
            // Only an explicit show(true) reports the failure, so automatic retries stay silent.
            if (showEmptyAd) {
                listener?.let {
                    it.onAdResult(false)
                }
            }
            return
        }

        val config = AdvCardConfig()
        val view = MagicAds.getAdCardView(AppContextHolder.getContext(), data, AdvCardType.TYPE_CAMERA, config)
        // A view that is missing or not an active ad is handled exactly like missing data.
        if (view == null || !view.isActiveAd) {
            if (maxRetries > 0 && retryCount.getAndIncrement() < maxRetries) {
                startRequest()
            }

            if (showEmptyAd) {
                listener?.let {
                    it.onAdResult(false)
                }
            }
            return;
        }
        view.addAdListener(object : AdListener() {
            override fun onAdDisplayed() {
                super.onAdDisplayed()
                rewarded = false
            }
            override fun onRewarded(rewardType: String?, rewardAmount: Int) {
                super.onRewarded(rewardType, rewardAmount)
                rewarded = true
            }

            // An error frees adShown so a later show can play again.
            override fun onError() {
                super.onError()
                adShown.compareAndSet(true, false)
                if (showEmptyAd){
                    listener?.let {
                        it.onAdResult(false)
                    }
                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                adShown.compareAndSet(true, false)
                // A close without a reward sends no result at all.
                if (rewarded){
                    listener?.let {
                        it.onAdResult(true)
                    }
                }
            }
        })

        // With no listener, the view is built but nothing is played.
        if (listener != null && !adShown.get()) {
            if (listener!!.shouldShowAd()) {
                adShown.compareAndSet(false, true)
                Pinkamena.DianePie()
            } else {
                listener?.let {
                    it.onNoAd()
                }
            }
        }
        // Any show that reaches a usable ad ends the retry round, whether or not the ad was
        // played.
        rewarded = false
        retryCount.getAndSet(0)
    }

    /**
     * 解除引用
     */
    fun clearListener() {
        // Callbacks that arrive later find no listener and do nothing.
        listener = null
    }

}
