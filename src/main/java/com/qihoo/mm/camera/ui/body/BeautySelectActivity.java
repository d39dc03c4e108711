/*
 * Shows one photo, lets the user open the body, leg-height or width editing screens on it, and
 * saves the composed result. onCreate reads the image path and screen size, binds views and
 * registers on the EventBus. Once the image layout calls back, the photo is decoded and shown and
 * a one-time guide may appear. Each BitmapEvent sets a compare bitmap and marks the photo as
 * changed, so back then asks to save through dialog id 1. Saving hands a composed bitmap to the
 * save-result screen, and a Body-type SaveImageResult with status onCompleted finishes the
 * activity.
 */
package com.qihoo.mm.camera.ui.body;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.adv.placement.AdPlacementManager;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.body.view.BodySelectFitLayout;
import com.qihoo.mm.camera.ui.body.view.SketchType;
import com.qihoo.mm.camera.ui.edit.event.SaveImageResult;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.editimg.DownUpView;
import com.qihoo.mm.camera.widget.showcase.FancyShowCaseView;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

public class BeautySelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen size read once in onCreate; loadImage uses it to bound the decoded bitmap.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Taken from the "img_path" extra; when null or empty, loadImage shows a bundled drawable
     * instead of a file.
     */
    private String imagePath;

    private DownUpView compareView;
    private View maskView;
    private View completeButton;
    private View backButton;

    private BodySelectFitLayout imageLayout;
    private View bodyInnerView;
    private View bodyView;
    private View legView;
    private View slimView;

    private ImageButton bodyRatioButton;
    private ImageButton legButton;
    private ImageButton slimButton;
    private TextView bodyRatioText;
    private TextView legText;
    private TextView slimText;
    private LocaleManager localeHelper = LocaleManager.getInstance();

    /**
     * Set once a composed bitmap has been handed to the save screen; onDestroy keeps ad placement
     * 458 only when this is true.
     */
    private boolean saved = false;
    //图片被修改过时,返回前需确认是否保存
    private boolean hasChanges = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.body_select_activity_layout);
        readIntentAndScreenSize();
        bindViews();
        // Registration lets the onEventMainThread handlers receive SaveImageResult and
        // BitmapEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Non-VIP users get an interstitial for placement 458 and a prepared save-result
        // placement; onDestroy discards 458 if nothing was saved.
        if (!VipUtil.isVip()) {
            InterstitialAds.showAdForAction(this, 458, "ACTION_BODY_RESULT");
            AdPlacementManager.prepare(SaveImageType.Body);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Uses the legacy managed-dialog API: showDialog(1) from onBackPressed lands here, and the
        // platform keeps the built dialog for later showDialog calls with the same id.
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = createNoSaveDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Builds the confirm dialog shown on back with unsaved changes: yes saves, no drops the edits
     * and closes the activity.
     */
    private Dialog createNoSaveDialog() {
        final StandardDialog confirmDialog = new StandardDialog(this);
        confirmDialog.setMessage(localeHelper.getString(R.string.edit_photo_no_save));
        confirmDialog.setNoButtonText(localeHelper.getString(R.string.dialog_cancel));
        confirmDialog.setYesButtonText(localeHelper.getString(R.string.save));
        confirmDialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the activity is not resumed.
                if (isResumed()) {
                    // The button is disabled while the tap is handled, and both branches enable it
                    // again.
                    v.setClickable(false);
                    boolean lowSpace = CameraStorage.isStorageLow();
                    // On low storage the dialog stays open with a toast, so the user can free
                    // space or pick the other button.
                    if (lowSpace) {
                        ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text);
                        v.setClickable(true);
                    } else {
                        // Only starts the save; the activity stays open until the matching
                        // SaveImageResult arrives in onEventMainThread.
                        completeEditing();
                        v.setClickable(true);
                        confirmDialog.dismiss();
                    }
                }
            }
        });
        confirmDialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no button reports a stat and finishes without saving, so the edits are
                // dropped.
                StatsReporter.report(21037);
                confirmDialog.dismiss();
                finish();
            }
        });
        return confirmDialog;
    }

    private void readIntentAndScreenSize() {
        // Uses the application context, so no Activity reference is held for this.
        screenWidth = ScreenUtil.getScreenWidth(AppContextHolder.getContext());
        screenHeight = ScreenUtil.getScreenHeight(AppContextHolder.getContext());
        imagePath = getIntent().getStringExtra("img_path");
    }

    private void bindViews() {
        maskView = findViewById(R.id.mask);
        maskView.setOnClickListener(this);

        compareView = (DownUpView) findViewById(R.id.compare_view);
        // Pressing the compare view turns compare mode off and shows the mask; releasing hides the
        // mask and turns compare mode back on.
        compareView.setOnUpDownListener(new DownUpView.UpDownListener() {
            @Override
            public void onUp() {
                StatsReporter.report(27010);
                maskView.setVisibility(View.GONE);
                imageLayout.setComparedEnable(true);
            }

            @Override
            public void onDown() {
                imageLayout.setComparedEnable(false);
                maskView.setVisibility(View.VISIBLE);
            }
        });

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        completeButton = findViewById(R.id.complete);
        completeButton.setOnClickListener(this);

        imageLayout = (BodySelectFitLayout) findViewById(R.id.img_layout);
        // Image loading and the guide wait for this callback instead of running in onCreate.
        imageLayout.setOnBodyListener(new BodySelectFitLayout.OnBodyListener() {
            @Override
            public void onLayoutReady() {
                loadImage();
                showGuideIfNeeded();
            }
        });

        bodyInnerView = findViewById(R.id.body_view_inner);
        bodyView = findViewById(R.id.body_view);
        bodyView.setOnClickListener(this);
        legView = findViewById(R.id.leg_view);
        legView.setOnClickListener(this);
        slimView = findViewById(R.id.slim_view);
        slimView.setOnClickListener(this);

        bodyRatioButton = (ImageButton) findViewById(R.id.body_ratio_btn);
        legButton = (ImageButton) findViewById(R.id.leg_btn);
        slimButton = (ImageButton) findViewById(R.id.slim_btn);
        bodyRatioText = (TextView) findViewById(R.id.body_ratio_tv);
        legText = (TextView) findViewById(R.id.leg_tv);
        slimText = (TextView) findViewById(R.id.slim_tv);
    }

    /**
     * Decodes the photo bounded by 1.5 times the screen size, e.g. a 1080x1920 screen gives bounds
     * 1620 and 2880. Any decode exception is swallowed, and a null bitmap finishes the activity,
     * so the screen never opens with nothing to edit.
     */
    public void loadImage() {
        Bitmap src = null;
        if (TextUtils.isEmpty(imagePath)) {
            src = BitmapFactory.decodeResource(getResources(), R.drawable.black_big_logo_bg);
        } else {
            Uri uri = Uri.fromFile(new File(imagePath));
            try {
                int imgSize = (int) (screenWidth * 1.5f);
                int imgMaxSize = (int) (screenHeight * 1.5f);
                src = BitmapUtil.decodeUri(uri, imgSize, imgMaxSize, context);
            } catch (Exception e) {
            }
        }
        if (src != null) {
            imageLayout.setImageBitmap(src);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The three edit entries each pass the layout's current source bitmap to another screen:
        // leg uses SketchType.Height and slim uses SketchType.Width.
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.complete:
                completeEditing();
                break;
            case R.id.body_view:
                IntentLauncher.startBodyBeauty(context, imageLayout.getSrcBitmap());
                break;
            case R.id.leg_view:
                IntentLauncher.startSketch(context, imageLayout.getSrcBitmap(), SketchType.Height);
                break;
            case R.id.slim_view:
                IntentLauncher.startSketch(context, imageLayout.getSrcBitmap(), SketchType.Width);
                break;
        }
    }

    private void completeEditing() {
        StatsReporter.report(27011);
        saveImage();
    }

    /**
     * A null composed bitmap returns quietly and leaves saved false. Otherwise the save screen is
     * started with type Body, the type onEventMainThread matches when the result comes back.
     */
    private void saveImage() {
        Bitmap saveBitmap = imageLayout.composeBitmap();
        if (saveBitmap == null) {
            return;
        }
        IntentLauncher.startSaveImageResult(context, false, saveBitmap, true, null, SaveImageType.Body);
        if (!saved) {
            saved = true;
        }
    }

    /**
     * Shows the guide only once per install: the SharedPrefs flag is written right after show(),
     * so it stays set even if the user closes the guide at once.
     */
    private void showGuideIfNeeded() {
        boolean showFlag = SharedPrefs.getBoolean(context.getApplicationContext(), "body_select_guide_show_case", false);
        if (!showFlag) {
            // 显示引导框
            new FancyShowCaseView.Builder(this)
                    .title(LocaleManager.getInstance().getString(R.string.body_edit_guide_1_text))
                    .focusShape(FancyShowCaseView.FocusShape.CIRCLE)
                    .focusPadding(10)
                    .focusBorderSize(5)
                    .backgroundColor(getResources().getColor(R.color.color_14D6BD))
                    .titleMargins(0, 0, 0, ScreenUtil.dpToPx(context, 56f))
                    .titleStyle(0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .focusOn(bodyInnerView)
                    .build()
                    .show();
            SharedPrefs.putBoolean(context.getApplicationContext(), "body_select_guide_show_case", true);
        }
    }

    /**
     * 保存返回结果
     */
    public void onEventMainThread(SaveImageResult event) {

        // Results of other SaveImageType values are ignored, as are statuses other than
        // onCompleted.
        if (event != null && event.status != null && event.type == SaveImageType.Body) {
            switch (event.status) {
                case onCompleted:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a non-null bitmap counts as a change; the event's type field is not read here.
     */
    public void onEventMainThread(final BeautySelectActivity.BitmapEvent event) {
        if (event != null && event.bitmap != null) {
            hasChanges = true;
            imageLayout.setCompareBitmap(event.bitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        imageLayout.clearImages();
        if (!saved) {
            InterstitialAds.discardAd(458);
        }
    }

    @Override
    public void onBackPressed() {
        if (FancyShowCaseView.isVisible(this)) {
            FancyShowCaseView.hideCurrent(this);
        } else {
            if (hasChanges) {
                showDialog(1);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Kind of edit carried by BitmapEvent.type.
     */
    public enum BodySelectType {
        Leg, Slim, Body
    }

    /**
     * Fields are package-private, so only code in this package can fill them; this activity reads
     * only bitmap.
     */
    public static class BitmapEvent {
        BodySelectType type;
        Bitmap bitmap;
    }
}
