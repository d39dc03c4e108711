/*
 * Shows a finished clone image taken from the static cloneData and lets the user continue to the
 * editor, share the image or read a guide; it cleans up the clone engine when leaving. onCreate
 * reads the image count and capture mode from the intent, wires the AutoFitImageView to cloneData,
 * prepares interstitial ads for non-VIP users and shows the guide on first use. Saving passes a
 * storage check and then openEditor, which hands on the result bitmap; the activity then waits for
 * a SaveImageResult event from EventBus and finishes when the save completes. Sharing first writes
 * the result bitmap to a temp file off the main thread, then passes its path to ShareHelper.
 */
package com.qihoo.mm.camera.ui.saveimg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.qihoo.adv.placement.AdPlacementManager;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.clone.CaptureView;
import com.qihoo.mm.camera.clone.CloneFrameRenderer;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.filterdata.CameraPicQuality;
import com.qihoo.mm.camera.glide.GlideCacheHelper;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.event.SaveImageResult;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.editimg.SaveDeleteLayout;
import com.qihoo.mm.camera.widget.share.SharePopupWindow;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 图片保存界面，该界面为保存后刚刚进入的界面，提供给用户选择是否保存，分享等选择。
 */
public class SaveActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Id for the managed exit dialog. onCreateDialog builds it once, and onPrepareDialog runs on
     * every showing.
     */
    private static final int DIALOG_EXIT = 1;

    /**
     * The caller sets this static before starting the activity. finish() stops it and onDestroy
     * clears it.
     */
    public static CloneFrameRenderer cloneData;

    private SaveDeleteLayout saveDeleteLayout;
    private AutoFitImageView imageLayout;

    /**
     * Capture mode from the intent. VIDEO selects the pro ad placement and makes finish release
     * the engine; getModeCode turns the mode into 1 or 0 for stats.
     */
    private CaptureView.Mode mode;

    private String savedPath;
    private SharePopupWindow sharePopup;

    private View shareImg;
    private View backImg;

    private View guideLayout;

    /**
     * Only the save button sets this. If it is still false at onDestroy, the prepared interstitial
     * ad is discarded.
     */
    private boolean saved = false;

    /**
     * Number of images from the intent extra, 0 when absent; used only for stats.
     */
    private int imageCount;

    /**
     * True when at most one share type is available, so the share button skips the popup and
     * shares with the Other type.
     */
    private boolean directShare = false;

    /**
     * Supplies the localized texts of the exit dialog.
     */
    private LocaleManager strings = LocaleManager.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_activity_layout);

        Intent intent = getIntent();
        // Without an intent, mode stays null and the count stays 0; getModeCode reports a null
        // mode as 0.
        if (intent != null) {
            imageCount = getIntent().getIntExtra("keyImageCount", 0);
            mode = (CaptureView.Mode) getIntent().getSerializableExtra("keyFrom");
        }
        // initViews may call finish when cloneData is missing. onCreate still runs the remaining
        // steps; onDestroy then undoes the EventBus registration and skips imageLayout, which
        // stays null.
        initViews();
        EventBus.getDefault().register(this);
        if (ShareHelper.getAvailableShareTypes().size() <= 1) {
            directShare = true;
        }

        // Non-VIP users get an interstitial for the mode's placement, and the matching save type
        // is prepared. onDestroy discards the same placement unless the user saved.
        if (!VipUtil.isVip()) {
            if (mode == CaptureView.Mode.VIDEO) {
                InterstitialAds
                        .showAdForAction(this, 518,
                                "ACTION_CLONE_PRO_RESULT");
                AdPlacementManager.prepare(SaveImageType.ClonePro);
            } else {
                InterstitialAds
                        .showAdForAction(this, 424,
                                "ACTION_CLONE_RESULT");
                AdPlacementManager.prepare(SaveImageType.Clone);
            }
        }

        StatsReporter.report(26013, imageCount);
        // The flag is written before the guide is shown, so the guide appears on its own only on
        // the first visit; after that it opens from the help button.
        if (!SharedPrefs.getBoolean(this, "key_clone_complete_guide_status", false)) {
            SharedPrefs.putBoolean(this, "key_clone_complete_guide_status", true);
            StatsReporter.report(26014, getModeCode());
            showGuide();
        }

        GlideCacheHelper.clearDiskCache();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Only the static reference is cleared here; finish is where the renderer is stopped.
        cloneData = null;
        super.onDestroy();
        if (!saved) {
            if (mode == CaptureView.Mode.VIDEO) {
                InterstitialAds.discardAd(518);
            } else {
                InterstitialAds.discardAd(424);
            }
        }
        CameraStorage.clearTempDirsAsync();
        // imageLayout stays null when initViews finished early.
        if (imageLayout != null) {
            imageLayout.clearImage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open guide. Only when no guide is open does it show the exit dialog,
        // which asks whether to save.
        if (guideLayout != null && guideLayout.getVisibility() == View.VISIBLE) {
            guideLayout.setVisibility(View.GONE);
        } else {
            showDialog(DIALOG_EXIT);
        }
    }

    /**
     * 初始化控件。
     */
    private void initViews() {
        // The image comes only from the static cloneData; without it there is nothing to show, so
        // the screen closes.
        if (cloneData == null) {
            finish();
            return;
        }

        imageLayout = (AutoFitImageView) findViewById(R.id.img_layout);
        imageLayout.setImageBitmap(cloneData.getBitmap());
        // Touches on the image go to the renderer's listener, and the renderer gets the inner
        // ImageView to draw into. FIT_XY fills the view, whose size setImageBitmap has already
        // matched to the bitmap's aspect ratio.
        imageLayout.setOnTouchListener(cloneData.getTouchListener());
        imageLayout.getImageView().setScaleType(ImageView.ScaleType.FIT_XY);
        cloneData.setImageView(imageLayout.getImageView());
        backImg = findViewById(R.id.back_img);
        backImg.setOnClickListener(this);
        shareImg = findViewById(R.id.share_img);
        shareImg.setOnClickListener(this);
        findViewById(R.id.edit_help).setOnClickListener(this);

        saveDeleteLayout = (SaveDeleteLayout) findViewById(R.id.save_delete);
        saveDeleteLayout
                .setOnSaveDeleteListener(new SaveDeleteLayout.OnSaveDeleteListener() {

                    @Override
                    public void onSave(View v) {
                        // Low free space blocks saving with a toast. Otherwise the saved flag
                        // keeps onDestroy from discarding the ad, and the editor opens.
                        if (CameraStorage.isStorageLow()) {
                            ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text);
                        } else {
                            if (!saved) {
                                saved = true;
                            }
                            openEditor();
                            StatsReporter.report(26024, String.valueOf(getModeCode()), String.valueOf(imageCount));
                        }
                    }

                    @Override
                    public void onDelete(View v) {
                    }
                });


        saveDeleteLayout.setSaveMode();
    }

    /**
     * Hands the result bitmap, watermarked when the setting is on, to the save flow. CAPTURE maps
     * to Clone and every other mode to ClonePro, the same types onEventMainThread accepts.
     */
    private void openEditor() {
        IntentLauncher
                .startSaveImageResult(this, false, imageLayout.getResultBitmap(), false, null,
                        mode == CaptureView.Mode.CAPTURE ? SaveImageType.Clone : SaveImageType.ClonePro);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_img:
                if (directShare) {
                    shareTo(ShareHelper.ShareType.Other);
                } else {
                    showSharePopup();
                }
                break;
            case R.id.back_img:
                StatsReporter.report(26020, getModeCode());
                // Goes through onBackPressed so an open guide is closed first, just as with the
                // hardware back key.
                onBackPressed();
                break;
            case R.id.edit_help:
                showGuide();
                StatsReporter.report(26016, getModeCode());
                StatsReporter.report(26014, getModeCode());
                break;
        }
    }

    /**
     * The guide stub is inflated on first use, and the same view is shown again afterwards. Making
     * it clickable keeps taps from reaching the views beneath it.
     */
    private void showGuide() {
        if (guideLayout == null) {
            guideLayout = ((ViewStub) findViewById(R.id.clone_guides_layout)).inflate();
            guideLayout.setClickable(true);
            guideLayout.findViewById(R.id.clone_make_i_know)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            guideLayout.setVisibility(View.GONE);
                            StatsReporter.report(26015, getModeCode());
                        }
                    });
        }
        guideLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_EXIT:
                dialog = createExitDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time the managed dialog is shown, so every showing is counted, not just its
        // creation.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_EXIT:
                StatsReporter.report(26021, getModeCode());
                break;
        }
    }

    /**
     * Yes sends the user to the editor to save, and No leaves without saving. Tapping outside does
     * not close the dialog.
     */
    private Dialog createExitDialog() {

        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMessage(strings.getString(R.string.edit_photo_no_save));
        dialog.setNoButtonText(strings.getString(R.string.dialog_cancel));
        dialog.setYesButtonText(strings.getString(R.string.save));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the activity is resumed. The button is made clickable
                // again once the tap has been handled.
                if (isResumed()) {
                    v.setClickable(false);
                    StatsReporter.report(26022, getModeCode());

                    if (CameraStorage.isStorageLow()) {
                        ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text);
                        v.setClickable(true);
                    } else {
                        openEditor();
                        v.setClickable(true);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; onDestroy then discards the ad unless the save button was
                // used before.
                StatsReporter.report(26023, getModeCode());
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
                // Back closes the dialog and returns false, so the key is not reported as handled.
                if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null
                        && dialog.isShowing()) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * EventBus calls this on the main thread. Results for other save types are ignored. Only a
     * completed save closes this screen; other statuses leave it open.
     */
    public void onEventMainThread(SaveImageResult saveImageResult) {
        if (saveImageResult == null || saveImageResult.status == null || !(saveImageResult.type == SaveImageType.Clone || saveImageResult.type == SaveImageType.ClonePro)) {
            return;
        }

        switch (saveImageResult.status) {
            case onCompleted:
                finish();
                break;
        }
    }

    private void showSharePopup() {
        if (sharePopup == null) {
            // Created on first use and reused for later shares.
            sharePopup = new SharePopupWindow(backImg, 1);
            sharePopup.setShareCallback(new SharePopupWindow.ShareCallback() {
                @Override
                public void onShareSelected(ShareHelper.ShareType shareType) {
                    shareTo(shareType);
                }

                @Override
                public void onDismissed() {
                    onShareDismissed();
                }
            });
        }
        sharePopup.show();
        StatsReporter.report(26025, getModeCode());
    }

    private void onShareDismissed() {

    }

    private void shareTo(final ShareHelper.ShareType shareType) {

        // Each share target is counted under its own stat id before sharing.
        switch (shareType) {
            case Facebook:
                StatsReporter.report(26026, getModeCode());
                break;
            case Twitter:
                StatsReporter.report(26028, getModeCode());
                break;
            case Snapchat:
                StatsReporter.report(26029, getModeCode());
                break;
            case Instagram:
                StatsReporter.report(26027, getModeCode());
                break;
            case Other:
                StatsReporter.report(26031, getModeCode());
                break;
            default:
                break;
        }

        // With no stored path, the result bitmap is built and written on an io thread, then shared
        // on the main thread. If the write fails, the flow ends in onError and nothing is shared.
        if (TextUtils.isEmpty(savedPath)) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    Bitmap bitmap = imageLayout.getResultBitmap();
                    String dirName = CameraStorage.getTempDir();
                    // The file name comes from the current time, so each share writes a new file
                    // in the temp dir, at the picture quality chosen in settings.
                    String fileName = CameraStorage.getImageShareName(System.currentTimeMillis());
                    File dir = new File(dirName, fileName);
                    CameraPicQuality scheme = SharedPrefs.getPicQuality(AppContextHolder.getContext());
                    if (BitmapUtil.saveBitmap(bitmap, dir.getPath(), scheme, true)) {
                        subscriber.onNext(dir.getAbsolutePath());
                    } else {
                        subscriber.onError(new Exception("saveBitmapWithQuality failed !!"));
                    }
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted() {
                    onShareDismissed();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(String savedPath) {
                    onPathSaved(savedPath);
                }

                private void onPathSaved(String path) {
                    if (!TextUtils.isEmpty(path)) {
                        ShareHelper.shareImage(SaveActivity.this, shareType, path);
                    }
                }
            });
        } else {
            ShareHelper.shareImage(this, shareType, savedPath);
            onShareDismissed();
        }

        // Reported as soon as sharing starts, before the asynchronous write finishes and whether
        // or not it succeeds.
        ShareHelper.reportShare(shareType);
    }

    @Override
    public void finish() {
        // cloneData is null when initViews found nothing to show, so finish runs without touching
        // it.
        if (cloneData != null) {
            cloneData.stop();
            // A video clone's engine came from the frame picker, which has closed, so it ends here.
            if (mode == CaptureView.Mode.VIDEO) {
                cloneData.release();
            }
        }
        super.finish();
    }

    /**
     * VIDEO reports 1; every other mode, including null, reports 0.
     */
    private int getModeCode() {
        return mode == CaptureView.Mode.VIDEO ? 1 : 0;
    }
}
