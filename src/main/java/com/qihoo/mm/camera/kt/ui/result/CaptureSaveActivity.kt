/*
 * Runs the save screen: it decodes a downscaled copy of the captured picture, hands it to
 * SavingImageFragment to write out, and meanwhile blurs the copy on an io thread for the
 * background. When the fragment calls back with the saved path and a Rect, the activity picks a
 * result fragment with or without ad group 1022, enables exit and shows cached interstitial 1023.
 * The result buttons lead to the editor or back to the home screen, each reporting a stats event
 * and finishing. canExit gates back and home until saving is done, and together with edited it
 * decides in onDestroy whether temp dirs are cleared.
 */
package com.qihoo.mm.camera.kt.ui.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.meldabex.adv.help.AdvDataHelper
import com.meldabex.adv.help.entity.AdvData
import com.meldabex.adv.help.eventbus.AdvEvent
import com.qihoo.adv.interstitial.InterstitialAds
import com.qihoo.mm.camera.BaseActivity
import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.storage.CameraStorage
import com.qihoo.mm.camera.support.StatsReporter
import com.qihoo.mm.camera.ui.IntentLauncher
import com.qihoo.mm.camera.ui.edit.EditActivity
import com.qihoo.mm.camera.utils.vip.VipUtil
import com.qihoo360.mobilesafe.util.AppContextHolder
import com.qihoo360.mobilesafe.util.ClickGuard
import com.qihoo360.mobilesafe.util.ScreenUtil
import com.seltarix.lockscreen.view.StackBlur
import de.greenrobot.event.EventBus
import java.io.File
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Action2
import rx.schedulers.Schedulers

class CaptureSaveActivity : BaseActivity(), View.OnClickListener {

    companion object {}

    lateinit var picPath: String

    private var filterPath: String? = null

    lateinit var back: View
    lateinit var goHome: View
    lateinit var blurBgView: ImageView
    lateinit var savingImageFragment: SavingImageFragment
    lateinit var glideManager: RequestManager
    /**
     * Downscaled decode from decodeSampledBitmap; given to the saving fragment and later used as
     * the preview of the result fragment.
     */
    lateinit var bitmap: Bitmap
    /**
     * Set by the save callback and written to instance state, so a recreated activity can tell
     * that the save already finished.
     */
    var savedPicPath: String? = null
    /**
     * Null until the blur posts back; a result fragment created earlier gets null and receives the
     * blur later through onNext.
     */
    var blurredBitmap: Bitmap? = null
    /**
     * Becomes true once the save callback runs; until then back and home are ignored and onDestroy
     * leaves temp dirs alone.
     */
    var canExit = false
    var savingHasAdvFragment: SavingHasAdvFragment? = null
    var savingNoAdvFragment: SavingNoAdvFragment? = null
    /**
     * Set when handing off to the editor so onDestroy skips clearing temp dirs.
     */
    private var edited: Boolean = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        needStatusBarTint = false
        needTitleBar = false
        super.onCreate(savedInstanceState)
        glideManager = Glide.with(this@CaptureSaveActivity)
        setContentView(R.layout.activity_capture_save)
        StatsReporter.report(21062)
        filterPath = intent.getStringExtra("extras_filter_path")
        picPath = intent.getStringExtra("extras_picture_path")!!

        val tmpBitmap = decodeSampledBitmap(picPath)
        // Registered before the early return below; onDestroy unregisters, and it also runs after
        // that finish.
        EventBus.getDefault().register(this)
        // Decode failure: reports 21066 with the path, whether the file exists and its size in MB
        // (3,145,728 bytes gives 3.0MB), then closes the screen.
        if (tmpBitmap == null) {
            val file = File(picPath)
            val path = file.absolutePath
            val exist = file.exists()
            val size = file.length()
            val sizeMb = size / (1024 * 1024f)
            val mb = sizeMb.toString() + "MB"
            val info = "file path:" + path + ",file exits:" + exist + ",size=" + mb
            StatsReporter.report(21066, info, "")
            finish()
            return
        }
        bitmap = tmpBitmap!!
        showSavingImageFragment()

        goHome = findViewById<View>(R.id.home)!!
        blurBgView = findViewById<ImageView>(R.id.blur_bg)!!
        back = findViewById<View>(R.id.back)!!
        goHome.setOnClickListener(this)
        back.setOnClickListener(this)
        // blur the picture off the main thread and show it as the background
        Observable.just(tmpBitmap)
                .map { StackBlur.blur(it, 0.25f, 6, false) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<Bitmap>() {
                    override fun onCompleted() {
                    }

                    // A failed blur is ignored, leaving the background and the fragments without a
                    // blurred bitmap.
                    override fun onError(e: Throwable) {
                    }

                    // Delivered on the main thread; whichever result fragment already exists is
                    // updated, and one created later takes blurredBitmap when it is built.
                    override fun onNext(blurred: Bitmap) {
                        blurredBitmap = blurred
                        blurBgView.setImageBitmap(blurredBitmap)
                        savingNoAdvFragment?.updateBitmap(blurredBitmap)
                        savingHasAdvFragment?.updateBitmap(blurredBitmap)
                    }
                })
    }

    //Estimated  small pic size
    private fun decodeSampledBitmap(filePath: String): Bitmap? {

        // Worked example: a 1080 px wide screen gives displayWidth 810 and reqWidth 607.5.
        var sampleSize = 1
        val displayWidth = ScreenUtil.getScreenWidth() * 0.75f
        val displayHeight = ScreenUtil.getScreenHeight() * 0.75f
        val reqWidth = displayWidth * 0.75f

        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        // Bounds-only pass that fills outWidth without allocating pixels; on an unreadable file
        // outWidth is -1, the loop is skipped and the second decode returns null.
        BitmapFactory.decodeFile(filePath, options)

        var width = options.outWidth
        // An outWidth of 4000 halves to 2000, 1000 and then 500, leaving sampleSize at 8.
        while (width > reqWidth) {
            sampleSize *= 2
            width /= 2
        }

        // Backs off one halving, so 8 becomes 4 and the decode is about 1000 px wide, staying
        // above reqWidth; when sampleSize is 1 this gives 0, which BitmapFactory treats as 1.
        val inSampleSize = sampleSize / 2

        options.inJustDecodeBounds = false
        options.inSampleSize = inSampleSize
        return BitmapFactory.decodeFile(filePath, options)

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved even when null; onRestoreInstanceState treats null and empty alike.
        outState.putString("extras_picture_to_path", savedPicPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        Log.d("CaptureSaveActivity", "CaptureSaveActivity.onRestoreInstanceState() [savedInstanceState]");
        super.onRestoreInstanceState(savedInstanceState)
        val toPath = savedInstanceState.getString("extras_picture_to_path")
        // A non-empty path means the save finished before recreation, so the screen closes instead
        // of showing the saving view again.
        if (!TextUtils.isEmpty(toPath)) {
            finish()
        }
    }

    private fun showSavingImageFragment() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        savingImageFragment = SavingImageFragment();
        ft.replace(R.id.saving_fragment, savingImageFragment)
        // The commit is queued, so the arguments, bitmap and callback set below are in place
        // before the fragment is attached.
        ft.commitAllowingStateLoss()

        savingImageFragment.arguments = Bundle()
        savingImageFragment.bitmap = bitmap
        savingImageFragment.arguments!!.putString("extras_picture_path", picPath)
        // Called by the saving fragment with the written file's path and a Rect; the Rect is
        // passed unchanged to the result fragment.
        val callback = object : Action2<String, Rect> {
            override fun call(path: String, rect: Rect) {
                savedPicPath = path;
                val advDatas: MutableList<AdvData>?
                if (!VipUtil.isVip()){
                     advDatas = AdvDataHelper.getInstance().getAdvData(AppContextHolder.getContext(), 1022)
                } else {
                     advDatas = null
                }
                val advData = if (advDatas == null || advDatas.isEmpty()) {
                    null
                } else {
                    advDatas?.get(0)
                }

                // Result fragments report taps by view id; only edit and one_more are handled, and
                // any other id does nothing.
                val clickListener = object : Action1<Int> {
                    override fun call(viewId: Int?) {
                        when (viewId) {
                            R.id.edit -> openEditor()
                            R.id.one_more -> returnToCapture()
                        }
                    }
                }
                // The save can finish after the user has left; in that case no fragment is added
                // and canExit stays false.
                if (isFinishing || isDestroyed) {
                    return
                }
                canExit = true;
                if (advData == null) {
                    showNoAdvFragment(bitmap, path, rect, clickListener)
                } else {
                    showHasAdvFragment(advDatas!!, bitmap, path, rect, clickListener)
                }
                // Shown after the result fragment is queued; onDestroy discards 1023 whether or
                // not it was shown.
                InterstitialAds.showCachedAd(1023);
            }
        }
        savingImageFragment.callback = callback
    }

    /**
     * Back is swallowed while saving runs, because canExit is still false.
     */
    override fun onBackPressed() {
        if (canExit) {
            super.onBackPressed()
        }
    }

    private fun showHasAdvFragment(advDatas: MutableList<AdvData>, bitmap: Bitmap, savedPath: String, rect: Rect, clickListener: Action1<Int>) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        savingHasAdvFragment = SavingHasAdvFragment()
        savingHasAdvFragment?.apply {
            this.arguments = Bundle()
            this.arguments!!.putString("extras_picture_path", savedPath)
            this.setAdvList(advDatas)
            this.setClickListener(clickListener)
            this.setRect(rect)
            this.setPreviewBitmap(bitmap)
            // blurredBitmap may still be null here; onNext calls updateBitmap again when the blur
            // arrives.
            this.updateBitmap(blurredBitmap)
            // Replaces whatever sits in the result container; this fragment gets savedPath, while
            // the saving fragment got the source picPath.
            ft.replace(R.id.adv_or_no_adv_fragment, this@apply)
            ft.commitAllowingStateLoss()
        }
    }

    private fun showNoAdvFragment(bitmap: Bitmap, savedPath: String, rect: Rect, clickListener: Action1<Int>) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        savingNoAdvFragment = SavingNoAdvFragment();
        savingNoAdvFragment?.apply {
            this.arguments = Bundle()
            this.arguments!!.putString("extras_picture_path", savedPath)
            this.clickListener = clickListener
            this.rect = rect
            this.setPreviewBitmap(bitmap)
            this.updateBitmap(blurredBitmap)
            ft.replace(R.id.adv_or_no_adv_fragment, this@apply)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * EventBus delivers AdvEvent on the main thread to a method with this name; the body only
     * reads the event's mid.
     */
    fun onEventMainThread(event: AdvEvent) {
        event.getMid()
    }

    override fun onClick(v: View) {
        // Drops rapid repeat taps before dispatching by view id.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v.getId()) {

            // Home is ignored until saving is done; back gets the same check inside onBackPressed.
            R.id.home -> if (canExit) {
                returnToHome()
            }

            R.id.edit -> openEditor()

            R.id.back -> {
                onBackPressed()
            }
        }
    }

    private fun returnToHome() {
        StatsReporter.report(21065)
        // returnToHome and returnToCapture differ only in the stats event and the from value, 13
        // here and 12 there.
        IntentLauncher.startHomeWithFrom(this@CaptureSaveActivity, 13)
        finish()
    }

    private fun returnToCapture() {
        StatsReporter.report(21064)
        IntentLauncher.startHomeWithFrom(this@CaptureSaveActivity, 12)
        finish()
    }

    private fun openEditor() {
        StatsReporter.report(21063)
        edited = true
        // Passes the source picPath, not savedPicPath, together with the filter path; edited is
        // set first so onDestroy keeps the temp dirs.
        IntentLauncher.startEdit(this@CaptureSaveActivity, picPath, filterPath, EditActivity.FromType.Camera);
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        // Temp dirs are cleared only when saving finished and the user did not go to the editor; a
        // screen closed mid-save or after a decode failure leaves them.
        if (canExit) {
            if (!edited){
            CameraStorage.clearTempDirsAsync()
            }
        }

        InterstitialAds.discardAd(1023);
    }
}
