/*
 * Shows the just-captured picture full screen and lets the user save it or leave. onCreate reads
 * the picture path and an optional filter path from the launching intent, loads the picture with
 * Glide and wires the back and save buttons. Storage-write permission is requested on every
 * onStart through PermissionRequester, whose callbacks set permissionGranted. Saving, from the
 * button or the exit dialog, opens app settings while the permission is missing, shows a toast
 * when storage is low, and otherwise hands both paths to the save screen and finishes. Back always
 * goes through the exit dialog.
 */
package com.qihoo.mm.camera.kt.ui.result

import android.view.View
import android.Manifest
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.meldabex.adv.help.AdvDataHelper
import com.qihoo.mm.camera.BaseActivity
import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.applock.helper.SafeDialogs
import com.qihoo.mm.camera.dialog.StandardDialog
import com.qihoo.mm.camera.permission.PermissionRequester
import com.qihoo.mm.camera.permission.PermissionUtils
import com.qihoo.mm.camera.storage.CameraStorage
import com.qihoo.mm.camera.support.StatsReporter
import com.qihoo.mm.camera.ui.IntentLauncher
import com.qihoo.mm.camera.utils.vip.VipUtil
import com.qihoo360.mobilesafe.util.ToastHelper
import com.qihoo360.mobilesafe.util.ClickGuard

class CaptureResultActivity : BaseActivity(), PermissionRequester.PermissionCallback {

    companion object {}

    lateinit var picPath: String

    var filterPath: String? = null

    lateinit var mPerManager: PermissionRequester

    /**
     * Set only by the PermissionRequester callbacks and false until onAllGranted, so a save tap
     * before the result arrives opens app settings instead of saving.
     */
    private var permissionGranted = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        needStatusBarTint = false
        needTitleBar = false
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_capture_result)
        if (!VipUtil.isVip()) {
            // Non-VIP users get ad group 1022 requested here, so the save screen can read it from
            // AdvDataHelper once saving is done.
            AdvDataHelper.getInstance().beginRequestAdvGroup(1022)
        }
        val picView = findViewById<ImageView>(R.id.pic_view)!!
        filterPath = intent.getStringExtra("extras_filter_path")
        // The picture path extra is required and !! throws if it is absent; the filter path may be
        // null and is passed on as is.
        picPath = intent.getStringExtra("extras_picture_path")!!
        val save = findViewById<View>(R.id.save)!!
        val back = findViewById<View>(R.id.back)!!
        back.setOnClickListener {
            // ClickGuard drops rapid repeat taps so the exit dialog is not opened twice.
            if (!ClickGuard.isFastClick()) {
                onBackPressed()
            }
        }

        Glide.with(this@CaptureResultActivity)
                .load(picPath)
                .into(picView)

        save.setOnClickListener {
            StatsReporter.report(21058)
            if (!permissionGranted) {
                PermissionUtils.openAppSettings(this@CaptureResultActivity)
            } else {
                if (CameraStorage.isStorageLow()) {
                    ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text)
                } else {
                    IntentLauncher.startCaptureSave(this@CaptureResultActivity, picPath, filterPath)
                    finish()
                }
            }
        }

        val permissionList = ArrayList<String>()
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Built here but only requested in onStart, so the check repeats each time the activity
        // comes back to the foreground, for example after returning from app settings.
        mPerManager = PermissionRequester(this, permissionList, this)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mPerManager != null) {
            mPerManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onStart() {
        super.onStart()
        mPerManager.requestPermissions()
    }

    override fun onPermissionsDenied(perList: MutableList<String>) {
        permissionGranted = false
    }

    override fun onAllGranted() {
        permissionGranted = true
    }

    private fun showExitDialog() {
        var dialog = StandardDialog(this);
        dialog.setMessage(resources.getString(R.string.edit_photo_no_save))
        dialog.setNoButtonText(resources.getString(R.string.dialog_cancel))
        dialog.setYesButtonText(resources.getString(R.string.save))
        dialog.show()
        // Repeats the save button logic under stats event 21060; the dialog is dismissed whether
        // the save started, settings opened or only the low-space toast appeared.
        dialog.setYesClickListener {
            StatsReporter.report(21060)
            if (!permissionGranted) {
                PermissionUtils.openAppSettings(this@CaptureResultActivity)
            } else {
                if (CameraStorage.isStorageLow()) {
                    ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text)
                } else {
                    IntentLauncher.startCaptureSave(this@CaptureResultActivity, picPath, filterPath)
                    finish()
                }
            }
            dialog.dismiss();
        }
        // Cancel discards the picture: it reports 21061 and finishes without saving.
        dialog.setNoClickListener {
            StatsReporter.report(21061)
            dialog.dismiss();
            finish();
        }
        dialog.setTextColors(0, R.color.color_9B9B9B, 0);
        SafeDialogs.showDialogSafely(dialog)
    }

    /**
     * Back never finishes directly; it reports 21059 and asks through the dialog whether to save
     * first.
     */
    override fun onBackPressed() {
        StatsReporter.report(21059)
        showExitDialog()
    }
}
