/*
 * Base fragment for a save/share result screen that grants a coin reward on a time-based cooldown.
 * updateBitmap stores the saved image and puts a "+5" badge on the share list when the reward is
 * due and popups are allowed, and onStart re-checks the state once a bitmap exists. When the
 * reward is due, the network is up and a result popup was requested, finishCoinSave records the
 * claim time, adds the coins and opens the coin result activity with the bitmap. The claim
 * timestamp in shared preferences is shared by every instance.
 */
package com.qihoo.mm.camera.kt.ui.result

import android.graphics.Bitmap
import com.qihoo.mm.camera.collage.result.view.ShareAppListView
import com.qihoo.mm.camera.ui.crop.BitmapHolder
import com.qihoo.mm.camera.ui.fragment.BaseFragment
import com.qihoo.mm.camera.ui.slots.SlotsPrefs
import com.qihoo.mm.camera.utils.vip.VipUtil
import com.qihoo.mm.camera.locale.util.LocaleChecker
import com.qihoo360.mobilesafe.share.SharedPrefs
import com.qihoo360.mobilesafe.util.AppContextHolder

open class SavingShareBaseFragment : BaseFragment() {

    protected var shareAppListView: ShareAppListView? = null
    protected var needResultPopup: Boolean = false
    private var mBitmap: Bitmap? = null

    private val CAMREA_INC = 5

    fun updateBitmap(bitmap: Bitmap?) {
        mBitmap = bitmap
        // This only shows the badge and grants no coins; the reward itself is granted by
        // finishCoinSave.
        if (isCoinDue() && mCanSharePop) {
            shareAppListView?.setBadgeText("+$CAMREA_INC")
        }
    }

    override fun onStart() {
        super.onStart()
        if (mBitmap != null) {
            refreshCoinState()
        }
    }

    // The coin reward can be claimed again once six hours have passed since the last claim.
    fun isCoinDue(): Boolean {
        val lastClickTimeFromSp = SharedPrefs.getLong(AppContextHolder.getContext(), "sp_save_finish_inco_camrea_last_click", 0L)
        // Because of abs, a stored time in the future also counts as elapsed. The default of 0
        // makes the first ever check due.
        val inDue = Math.abs(System.currentTimeMillis() - lastClickTimeFromSp) > 21600000L
        return inDue

    }

    private fun refreshCoinState() {
        if (shareAppListView != null) {
            val due = isCoinDue()
            if (due && mCanSharePop) {
                shareAppListView!!.setBadgeText("+$CAMREA_INC")
            } else {
                shareAppListView!!.clearBadges()
            }
            checkRemainingSlots()

            if (LocaleChecker.isNetworkAvailable(context)) {
                if (due && needResultPopup) {
                    // The flag is cleared before granting, so a later onStart in the same fragment
                    // does not grant the reward again.
                    needResultPopup = false

                    finishCoinSave()
                }
            }
        }
    }

    fun finishCoinSave() {
        // The timestamp is written first, so isCoinDue returns false from then on and the badge
        // clears on the next refresh.
        saveLastClickTime()
        addCoinSlots()
        checkRemainingSlots()
        openCoinResult(mBitmap)
    }

    fun saveLastClickTime() {
        SharedPrefs.putLong(AppContextHolder.getContext(), "sp_save_finish_inco_camrea_last_click", System.currentTimeMillis())
    }

    private fun getRemainingSlots(): Int {
        val maxSlots = VipUtil.getMaxSlots()
        val usedSlot = SlotsPrefs.getAvailableCoins()
        // For example, a maximum of 20 with 5 available coins gives 15.
        return maxSlots - usedSlot
    }

    private fun addCoinSlots() {
        SlotsPrefs.setAvailableCoins(SlotsPrefs.getAvailableCoins() + CAMREA_INC)
    }

    private fun checkRemainingSlots() {
        getRemainingSlots()
    }

    private fun openCoinResult(bitmap: Bitmap?) {
        // Without an activity or a bitmap, the claim time and coins are still recorded, but no
        // result screen opens.
        if (activity != null && bitmap != null) {
            BitmapHolder.setBitmap(bitmap)
            SaveImageResultCoinActvity.start(this.activity!!, bitmap)
        }
    }

    protected var mCanSharePop = true

    companion object
}
