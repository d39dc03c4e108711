/*
 * Runs a photo editing screen: it loads the image named by the launching intent, lets the user
 * layer a filter, color and light changes and stickers over it, and then saves, crops, deletes or
 * leaves it. Tool panels start as ViewStubs that onClick inflates on first use, and editStatus
 * records which panel is open so that a back press cancels that panel's edits instead of leaving.
 * Saving hands the marked bitmap to IntentLauncher and then waits for SaveImageResult events on
 * the EventBus, which drive the mask, the loading view and finishing. Clicks through onClick and
 * the save button depend on permissionGranted, which the storage permission request sent from
 * onStart sets.
 */
package com.qihoo.mm.camera.ui.edit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.adv.AdvUtils;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.adv.placement.AdPlacementManager;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.ListenerManager;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.glide.GlideCacheHelper;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.crop.CropActivity;
import com.qihoo.mm.camera.ui.edit.event.SaveImageResult;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.ui.scanpicture.ScanPictureActivity;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.editimg.AutoFitImageViewLayout;
import com.qihoo.mm.camera.widget.editimg.ColorLightToolLayout;
import com.qihoo.mm.camera.widget.editimg.DownUpView;
import com.qihoo.mm.camera.widget.editimg.EditFilterToolLayout;
import com.qihoo.mm.camera.widget.editimg.EditToolLayout;
import com.qihoo.mm.camera.widget.editimg.GraduationSeekBar;
import com.qihoo.mm.camera.widget.editimg.StickerToolLayout;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo.mm.camera.widget.share.SharePopupWindow;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 编辑页面
 */
public class EditActivity extends BaseActivity implements View.OnClickListener,
        PermissionRequester.PermissionCallback {

    /**
     * 贴纸等工具菜单使用状态
     */
    public static enum EditStatus {
        /**
         * 不使用任何工具
         */
        NULL,
        /**
         * 贴纸
         */
        STICKER,
        /**
         * 滤镜
         */
        FILTER,
        /**
         * 高光
         */
        ColorLight
    }

    /**
     * Records where the image came from. initFromIntent defaults it to Camera when the intent has
     * none. Camera images are deleted without a confirm dialog, and OtherApp makes finish open the
     * home screen unless a save has started.
     */
    public static enum FromType {
        Other,
        /**
         * 来自相机拍摄
         */
        Camera,
        /**
         * 其他应用
         */
        OtherApp
    }

    private View backView;
    private AutoFitImageViewLayout imageLayout;
    private EditToolLayout toolLayout;
    private View rootLayout, maskView;
    private LoadingView loadingView;
    private StickerToolLayout stickerLayout;
    private ColorLightToolLayout colorLightLayout;
    private EditFilterToolLayout filterLayout;
    private View stickerButton, filterButton, adjustButton, deleteButton, cropButton;
    private FrameLayout adContainer, adBackground;
    private DownUpView compareView;
    private ViewStub filterStub, colorLightStub, stickerStub;
    /**
     * Tracks which tool panel is open. NULL means the main tool bar is showing, and onBackPressed
     * reads this value to choose which cancel method to run.
     */
    private EditStatus editStatus = EditStatus.NULL;
    private String originalPath;        //修改之前的图片全路径
    private String imagePath;           //当前编辑的图片全路径
    private String filterPath;          //应用滤镜的全路径
    private CameraFilter presetFilter;  //传入的滤镜，有则应用
    /**
     * Starts as the incoming path for non-camera images and becomes the result path when a save
     * completes.
     */
    private String savedPath;
    /**
     * loadImage uses screenHeight for both decode bounds, and screenWidth is only stored here.
     */
    private int screenWidth, screenHeight;
    private SharePopupWindow progressDialog;
    private LocaleTextView saveButton;
    private FromType fromType;
    /**
     * True when ShareHelper reports at most one available share type, for example 0 or 1.
     */
    private boolean fewShareApps = false;
    private PermissionRequester permissionRequester;
    /**
     * Starts false, so onClick opens the app settings and the save button does nothing until
     * onAllGranted runs.
     */
    private boolean permissionGranted = false;
    private LocaleManager localeManager = LocaleManager.getInstance();
    /**
     * needsSaveConfirm compares this with imagePath, so leaving an unedited photo that is still
     * the last capture still asks whether to save.
     */
    private String lastCapturePath;
    /**
     * Set once saveImage has a bitmap to save. onDestroy discards the interstitial only while this
     * is false, and finish skips opening the home screen for OtherApp images once it is true.
     */
    private boolean saveStarted = false;
    /**
     * Filled by AdvDataHelper in loadAdvData and cleared in onDestroy when it is not empty.
     */
    private List<AdvData> advList = new ArrayList<>();

    /**
     * The apply fields come from the intent when the screen is opened to apply a store item.
     * onWindowFocusChanged uses them once, by opening the matching panel and selecting the item's
     * theme.
     */
    private boolean fromApply;
    private Goods applyGoods;
    private GoodsType applyGoodsType;
    /**
     * Set by the filter refresh event so that onResume reselects the current filter after the list
     * has been reloaded.
     */
    private boolean refreshFiltersOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate, so they are already false when the base class
        // setup runs.
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        // A restored instance calls finish. The rest of onCreate still runs, because finish only
        // takes effect after onCreate returns.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_edit);

        // Only external storage write is requested. onStart sends the request, and the answer
        // arrives through onAllGranted or onPermissionsDenied.
        if (permissionRequester == null) {
            List<String> permissions = new ArrayList<>();
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissionRequester = new PermissionRequester(this, permissions, this);
        }
        // initFromIntent must run before initViews, because loadImage inside initViews needs
        // imagePath, presetFilter and screenHeight.
        initFromIntent();
        initViews();
        loadAdvData();
        // Registers the three onEventMainThread handlers below. onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // Non-VIP users get the interstitial for action id 422 and a preload for the save button
        // type. onDestroy discards this interstitial unless a save started.
        if (!VipUtil.isVip()) {
            InterstitialAds.showAdForAction(this, 422, "ACTION_EDIT_RESULT");
            AdPlacementManager.preload(SaveImageType.Edit_SaveBtn);
        }

        GlideCacheHelper.clearMemoryCache();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Only the apply-item extras are refreshed here, and the image path and source stay as
        // they were. onWindowFocusChanged acts on the new values the next time the window gains
        // focus.
        fromApply = intent.getBooleanExtra("bool_extra_from_apply", false);
        if (fromApply) {
            applyGoods = (Goods) intent.getSerializableExtra("extra_apply_goods");
            applyGoodsType = (GoodsType) intent.getSerializableExtra("extra_apply_goods_type");
        }
    }

    private void initFromIntent() {

        lastCapturePath = CameraStorage.getLastCapturePath();
        if (ShareHelper.getAvailableShareTypes().size() <= 1) {
            fewShareApps = true;
        }
        screenWidth = ScreenUtil.getScreenWidth(AppContextHolder.getContext());
        screenHeight = ScreenUtil.getScreenHeight(AppContextHolder.getContext());

        Intent intent = getIntent();

        fromApply = intent.getBooleanExtra("bool_extra_from_apply", false);
        if (fromApply) {
            applyGoods = (Goods) intent.getSerializableExtra("extra_apply_goods");
            applyGoodsType = (GoodsType) intent.getSerializableExtra("extra_apply_goods_type");
        }

        // originalPath keeps this first path, even after a crop replaces imagePath in
        // onActivityResult.
        imagePath = intent.getStringExtra("image_path");
        filterPath = intent.getStringExtra("filter_path");
        fromType = (FromType) intent.getSerializableExtra("from_type");
        originalPath = imagePath;
        // A missing from_type is handled as a camera shot. This changes how delete confirms, what
        // savedPath starts as, and what finish does.
        if (null == fromType) {
            fromType = FromType.Camera;
        }
        // Images that did not come from the camera already exist on disk, so savedPath starts at
        // their path. Camera images leave it null until a save completes.
        if (fromType != FromType.Camera) {
            savedPath = imagePath;
        }
        // The filter data path is looked up as a CameraFilter. loadImage applies it to the image
        // and initFilterLayout selects it in the panel.
        if (!TextUtils.isEmpty(filterPath)) {
            presetFilter = FilterDao.findByDataPath(filterPath);
        }
    }

    /**
     * The three tool panels stay uninflated here, so stickerLayout, filterLayout and
     * colorLightLayout remain null until onClick first opens them.
     */
    private void initViews() {
        adContainer = (FrameLayout) findViewById(R.id.ad_layout);
        adBackground = (FrameLayout) findViewById(R.id.ad_layout_bg);
        compareView = (DownUpView) findViewById(R.id.compare_view);
        // Pressing the compare view shows the mask and turns compare off, and releasing turns
        // compare back on and hides the mask. The filter and color light panels use the same pair
        // of methods.
        compareView.setOnUpDownListener(new DownUpView.UpDownListener() {
            @Override
            public void onUp() {
                enableCompare();
            }

            @Override
            public void onDown() {
                disableCompare();
                StatsReporter.report(21044);
            }
        });
        stickerStub = (ViewStub) findViewById(R.id.edit_sticker_layout_viewstube);
        filterStub = (ViewStub) findViewById(R.id.edit_filter_layout_viewstube);
        colorLightStub = (ViewStub) findViewById(R.id.edit_color_light_layout_viewstube);
        backView = findViewById(R.id.back_img);
        backView.setOnClickListener(this);
        imageLayout = (AutoFitImageViewLayout) findViewById(R.id.edit_layout);
        // A tap outside any sticker toggles the sticker panel, but only once the sticker stub has
        // been inflated.
        imageLayout.getStickerManager().setOnOutSideClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (stickerLayout != null) {
                    if (stickerLayout.getVisibility() == View.VISIBLE) {
                        stickerLayout.hidePanel();
                    } else {
                        stickerLayout.showPanel();
                    }
                }
            }
        });
        loadImage();
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(this);

        maskView = findViewById(R.id.masking);

        loadingView = (LoadingView) findViewById(R.id.save_loading);

        // The mask starts hidden, so the image and buttons receive touches.
        setMaskHidden(true);

        toolLayout = (EditToolLayout) findViewById(R.id.tool_layout);

        filterButton = findViewById(R.id.edit_filter_img);
        filterButton.setOnClickListener(this);

        // toolLayout must already be found at this point. With no panel inflated yet, only
        // stickers and a non-original presetFilter can count as edits.
        updateCompareVisibility();

        stickerButton = findViewById(R.id.edit_stickers_img);
        stickerButton.setOnClickListener(this);

        adjustButton = findViewById(R.id.edit_edit_img);
        adjustButton.setOnClickListener(this);

        cropButton = findViewById(R.id.edit_crop_img);
        cropButton.setOnClickListener(this);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        saveButton = (LocaleTextView) findViewById(R.id.save_delete);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without permission this button does nothing. onClick, by contrast, opens the app
                // settings in that case.
                if (permissionGranted) {    //当前有存储SD卡读写权限时
                    if (CameraStorage.isStorageLow()) {
                        ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text);
                    } else {
                        // SaveEvent is posted before the save starts. The outcome returns through
                        // the SaveImageResult handler, which finishes the screen.
                        if (isResumed()) {
                            EventBus.getDefault().post(new SaveEvent());
                            v.setClickable(false);
                            saveImage(SaveImageType.Edit_SaveBtn);
                            v.setClickable(true);
                        }
                    }
                }
            }
        });
        onToolsChanged();
    }

    /**
     * 尝试删除当前图片
     *
     * @return true表示可以关闭当前页面,否则等待删除确认对话框
     */
    private boolean tryDeleteCurrent() {
        // Without permission nothing is deleted, yet true is returned, so the caller closes the
        // screen.
        if (permissionGranted) {    //当前有存储SD卡读写权限时
            StatsReporter.report(21004);
            // Camera shots are deleted at once. Other images wait for dialog id 2, whose yes
            // button deletes the file and finishes.
            if (fromType == FromType.Camera) {
                deleteImageFile();
                return true;
            } else {
                showDialog(2);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // fromApply is cleared first, so each apply request is handled on one focus gain only.
        if (hasFocus && fromApply && applyGoods != null) {
            fromApply = false;
            if (applyGoodsType == GoodsType.FILTER) {
                if (filterLayout == null) {

                    // performClick goes through onClick, which inflates the stub and assigns
                    // filterLayout unless it returns early (no storage permission, or a fast
                    // click). The selection is then deferred by 400 ms after the panel is opened.
                    filterButton.performClick();
                    if (filterLayout != null) filterLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filterLayout.selectTheme(applyGoods.breviary);

                        }
                    }, 400);
                } else {
                    filterLayout.selectTheme(applyGoods.breviary);
                }
            } else if (applyGoodsType == GoodsType.STICKER) {
                // Stickers follow the same flow: the click inflates the sticker panel, and the
                // theme is selected 400 ms later, or at once if the panel already exists.
                if (stickerLayout == null) {
                    stickerButton.performClick();
                    if (stickerLayout != null) stickerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stickerLayout.selectTheme(applyGoods.breviary);
                        }
                    }, 400);
                } else {
                    stickerLayout.selectTheme(applyGoods.breviary);
                }
            }
        }
    }

    /**
     * Runs on release from the compare view, the filter panel or the color light panel, and undoes
     * disableCompare.
     */
    private void enableCompare() {
        imageLayout.setComparedEnable(true);
        setMaskHidden(true);
    }

    /**
     * The mask is shown first, so other touches are blocked for as long as the comparison is held.
     */
    private void disableCompare() {
        setMaskHidden(false);
        imageLayout.setComparedEnable(false);
    }

    /**
     * 重设编辑状态
     */
    private void resetEditState() {
        // Called after a crop replaces the image. It drops stickers and the current filter, resets
        // the color light values and calls notifyListener on that panel.
        if (imageLayout != null) {
            imageLayout.getStickerManager().clearAllStickers();
            imageLayout.getFilterApplyManager().removeCurrent();
        }
        if (colorLightLayout != null) {
            colorLightLayout.reset();
            colorLightLayout.notifyListener();
        }
        // A preset filter is replaced with the original filter rather than cleared. A null
        // presetFilter stays null.
        if (presetFilter != null) {
            presetFilter = CameraFilter.createOriginal();
        }
        if (filterLayout != null) {
            filterLayout.reset();
        }
        // Recomputed last, after every tool has been reset.
        updateCompareVisibility();
    }

    /**
     * 设置遮罩
     *
     * @param hidden 为true时隐藏遮罩；否则显示遮罩并拦截点击
     */
    private void setMaskHidden(boolean hidden) {
        if (hidden) {
            maskView.setVisibility(View.GONE);
            maskView.setOnClickListener(null);
        } else {
            maskView.setVisibility(View.VISIBLE);
            // While the mask is shown it takes clicks and sends them to onClick. The switch there
            // has no case for the mask, so once the permission and fast-click checks pass, the
            // click is absorbed.
            maskView.setOnClickListener(this);
        }
    }

    /**
     * Decodes imagePath within a square bound of 1.5 times the screen height; for example, a 1920
     * px tall screen gives a 2880 by 2880 bound. When there is no path, a bundled drawable is
     * shown instead.
     */
    public void loadImage() {
        Bitmap image = null;
        if (TextUtils.isEmpty(imagePath)) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.black_big_logo_bg);
        } else {
            Uri uri = Uri.fromFile(new File(imagePath));
            try {
                image = BitmapUtil.decodeUri(uri, (int) (screenHeight * 1.5f),
                        (int) (screenHeight * 1.5f), context);
            } catch (Exception e) {
                // 加载失败时不显示图片
            }
        }
        // If decoding fails, image stays null and the bitmap and filter already shown are left as
        // they were.
        if (image != null) {
            imageLayout.setImageBitmap(image);
            // presetFilter is applied on every load, including the reload after a crop.
            imageLayout.applyFilter(presetFilter);
        }
    }

    /**
     * Built for dialog id 1 through onCreateDialog. Yes saves through the same path as the save
     * button, and no finishes without saving.
     */
    private Dialog createSaveDialog() {
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMessage(localeManager.getString(R.string.edit_photo_no_save));
        dialog.setNoButtonText(localeManager.getString(R.string.dialog_cancel));
        dialog.setYesButtonText(localeManager.getString(R.string.save));
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isResumed()) {
                    v.setClickable(false);
                    StatsReporter.report(21036);
                    // When storage is low, the dialog stays open and its button is enabled again,
                    // so the user can still cancel.
                    boolean shouldCancelSave = CameraStorage.isStorageLow();
                    if (shouldCancelSave) {
                        ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text);
                        v.setClickable(true);
                    } else {
                        // The dialog is dismissed as soon as the save starts, and the
                        // SaveImageResult handler later finishes the screen.
                        EventBus.getDefault().post(new SaveEvent());
                        saveImage(SaveImageType.Edit_DialogSave);
                        v.setClickable(true);
                        dialog.dismiss();
                    }

                }
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(21037);
                dialog.dismiss();
                EditActivity.this.finish();
            }
        });
        return dialog;
    }

    /**
     * Built for dialog id 2, which tryDeleteCurrent shows only for images that did not come from
     * the camera.
     */
    private Dialog createDeleteDialog() {
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMessage(localeManager.getString(R.string.delete_photo_msg));
        dialog.setNoButtonText(localeManager.getString(R.string.dialog_cancel));
        dialog.setYesButtonText(localeManager.getString(R.string.delete));
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(21039);
                dialog.dismiss();
                // Finishes right after starting the background delete, without waiting for its
                // result.
                deleteImageFile();
                finish();
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(21040);
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * When the file is missing, the failure toast is shown and no background task starts.
     */
    private void deleteImageFile() {
        if (FileUtils.fileExists(imagePath)) {
            deleteImageAsync();
        } else {
            ToastHelper.getInstance().show(localeManager.getString(R.string.photo_delete_failed));
        }
    }

    /**
     * Called once, right after the sticker stub is inflated by onClick.
     */
    private void initStickerLayout() {
        stickerLayout = (StickerToolLayout) findViewById(R.id.sticker_layout);
        stickerLayout.setOnStickerClickListener(new StickerToolLayout.StickerActionListener() {
            @Override
            public void onStickerClicked(View view, int position, Sticker sticker) {
                StatsReporter.report(21021);
                boolean added = imageLayout.getStickerManager().addSticker(sticker.thumbnail, sticker.id,
                        sticker.themeId);
                // A false return from addSticker shows the sticker limit toast, and nothing is
                // added.
                if (!added) {
                    ToastHelper.getInstance().show(R.string.edit_sticker_max_size);
                }
            }

            @Override
            public void onAddClicked() {
                imageLayout.getStickerManager().resetStickers();
            }

            @Override
            public void onPanelStatistic() {
                StatsReporter.report(20028);
            }

            @Override
            public void onEditFinished() {
                // commitStickers here and restoreStickers in cancelStickerEdit are the two ways
                // out of sticker editing. Both end in resetToolState, which shows the main tool
                // bar again.
                StatsReporter.report(21023);
                stickerLayout.hidePanel();
                imageLayout.getStickerManager().commitStickers();
                resetToolState();
                onToolsChanged();
            }

            @Override
            public void onEditClosed() {
                cancelStickerEdit();
            }
        });
    }

    /**
     * Also called from onBackPressed and from the panel's close action. It requires stickerLayout
     * to have been inflated.
     */
    public void cancelStickerEdit() {
        StatsReporter.report(21024);
        imageLayout.getStickerManager().restoreStickers();
        stickerLayout.hidePanel();
        resetToolState();
        onToolsChanged();
    }

    /**
     * Called once, right after the filter stub is inflated. The panel is given presetFilter so
     * that its later change checks start from the filter the screen opened with.
     */
    private void initFilterLayout() {
        filterLayout = (EditFilterToolLayout) findViewById(R.id.filter_layout);
        filterLayout.setOnFilterListener(new EditFilterToolLayout.FilterListener() {
            @Override
            public void onClose() {
                cancelFilterEdit();
            }

            @Override
            public void onFinish() {
                // onFinish stores the current choice. onClose goes through cancelFilterEdit, which
                // restores the earlier choice.
                filterLayout.hide();
                filterLayout.saveCurrentFilter();
                resetToolState();
                onToolsChanged();
            }

            @Override
            public void onFilterChanged(CameraFilter filter) {
                // Each selected filter is applied to the image at once as a preview, before finish
                // or close decides whether it is kept.
                imageLayout.applyFilter(filter);
            }

            // A release comes as onCompareReleased, a press as onComparePressed.
            @Override
            public void onCompareReleased() {
                enableCompare();
            }

            @Override
            public void onComparePressed() {
                disableCompare();
            }
        });
        filterLayout.setSelectedFilter(presetFilter);
    }

    /**
     * Restores the filter before hiding the panel. Callers must make sure filterLayout has been
     * inflated.
     */
    public void cancelFilterEdit() {
        filterLayout.restoreFilter();
        filterLayout.hide();
        resetToolState();
        onToolsChanged();
    }

    /**
     * Called once, right after the color light stub is inflated.
     */
    private void initColorLightLayout() {
        colorLightLayout = (ColorLightToolLayout) findViewById(R.id.color_light_layout);
        colorLightLayout.setOnColorLightListener(new ColorLightToolLayout.ColorLightListener() {

            @Override
            public void onClose() {
                cancelColorLightEdit();
            }

            @Override
            public void onFinish() {
                // Finish saves the values and then hides the panel, while cancelColorLightEdit
                // hides it and then reverts the values.
                colorLightLayout.saveCurrentValues();
                colorLightLayout.hide();
                resetToolState();
                onToolsChanged();
            }

            @Override
            public void onValueChanged(GraduationSeekBar sb, ColorLightToolLayout.ColorLightStatus type,
                                       float value) {
                if (imageLayout != null) {
                    // Each slider move is passed straight to the image along with its seek bar and
                    // status type.
                    imageLayout.adjustColorLight(sb, type, value);
                }
            }

            @Override
            public void onUp() {
                enableCompare();
            }

            @Override
            public void onDown() {
                disableCompare();
            }
        });
    }

    private void cancelColorLightEdit() {
        colorLightLayout.hide();
        colorLightLayout.revertChanges();
        resetToolState();
        onToolsChanged();
    }

    /**
     * Shared final step of every finish and cancel path. It recomputes the compare control from
     * the new edit state, shows the main tool bar, and resets editStatus so back presses leave the
     * screen again.
     */
    public void resetToolState() {
        updateCompareVisibility();
        toolLayout.show();
        editStatus = EditStatus.NULL;
    }

    /**
     * Decides whether the compare control is shown. Before the filter panel exists, a non-original
     * preset filter counts as an edit. After that, the panel's isNonOriginFilter decides, using
     * presetFilter.
     */
    public boolean hasAppliedEdits() {
        return imageLayout.getStickerManager().hasStickers()// 有添加贴纸
                || (colorLightLayout != null && colorLightLayout.isAdjusted())// 颜色调节有变化
                || ((filterLayout == null && EditFilterToolLayout.isNotOrigin(presetFilter)) || // 有使用传入的预览滤镜
                (filterLayout != null && filterLayout.isNonOriginFilter(presetFilter)));// 有修改过滤镜
    }

    /**
     * Decides whether leaving shows the save dialog. Unlike hasAppliedEdits, a preset filter alone
     * does not count until the filter panel exists. An image that is still the last capture always
     * asks, even with no edits.
     */
    public boolean needsSaveConfirm() {
        boolean isCurrentImage = imagePath != null && imagePath.equals(lastCapturePath);
        return imageLayout.getStickerManager().hasStickers()// 有添加贴纸
                || (colorLightLayout != null && colorLightLayout.isAdjusted())// 颜色调节有变化
                || (filterLayout != null && filterLayout.isFilterChanged(presetFilter))// 有修改过滤镜
                || isCurrentImage;// 当前编辑图片还是刚拍摄的图片
    }

    @Override
    public void onClick(View v) {

        // Every click, including the mask, opens the app settings while permission is missing, and
        // fast repeat clicks are dropped after that check.
        if (!permissionGranted) {
            //通知系统打开应用设置页面
            PermissionUtils.openAppSettings(this);
            return;
        }

        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_img: {
                StatsReporter.report(21001);
                if (needsSaveConfirm()) {
                    showDialog(1);
                } else {
                    finish();
                }
            }
            break;

            case R.id.delete: {
                if (tryDeleteCurrent()) {
                    finish();
                }
            }
            break;

            // Each tool button inflates its stub on first use, hides the main tool bar and sets
            // editStatus, so back presses cancel that tool.
            case R.id.edit_filter_img: {
                StatsReporter.report(21014);
                if (filterLayout == null) {
                    filterStub.inflate();
                    initFilterLayout();
                }
                toolLayout.hide();
                filterLayout.showDelayed();
                editStatus = EditStatus.FILTER;
            }
            break;
            case R.id.edit_edit_img: {

                StatsReporter.report(21016);
                if (colorLightLayout == null) {
                    colorLightStub.inflate();
                    initColorLightLayout();
                }
                toolLayout.hide();
                colorLightLayout.scheduleShow();
                editStatus = EditStatus.ColorLight;
            }
            break;

            case R.id.edit_stickers_img: {
                StatsReporter.report(21015);
                if (stickerLayout == null) {
                    stickerStub.inflate();
                    initStickerLayout();
                }
                toolLayout.hide();
                stickerLayout.scheduleHide();
                // Stickers become editable only while this panel is open. onEditFinished and
                // cancelStickerEdit then commit or restore them.
                imageLayout.getStickerManager().setEditable(true);
                editStatus = EditStatus.STICKER;
            }
            break;

            case R.id.edit_crop_img: {
                if (isResumed()) {
                    cropButton.setClickable(false);
                    // The composed bitmap goes to CropActivity with request code 1.
                    // onActivityResult handles the result, and the button is briefly made
                    // unclickable around the launch.
                    CropActivity.start(EditActivity.this, imageLayout.composeBitmap(false), 1);
                    cropButton.setClickable(true);
                    StatsReporter.report(21047);
                }
            }
            break;

        }
    }

    private void updateCompareVisibility() {
        if (hasAppliedEdits()) {
            toolLayout.setCompareLayoutVisible(true);
        } else {
            toolLayout.setCompareLayoutVisible(false);
        }
    }

    private void saveImage(SaveImageType type) {
        // Reported as 0 for camera images and 1 for everything else.
        String imageFrom = fromType == FromType.Camera ? "0" : "1";

        // The filter id comes from the panel if it was opened, otherwise from presetFilter,
        // otherwise id_origin. Sticker ids are reported as 0 when there are no stickers.
        StatsReporter.report(21003,
                filterLayout != null ? filterLayout.getCurrentID() : presetFilter != null ? presetFilter.getId() : "id_origin",
                imageLayout.getStickerManager().hasStickers() ? imageLayout.getStickerManager().getStickThemeAndIds() : "0",
                imageFrom);
        Bitmap photo = imageLayout.getMarkedBitmap();
        // A null bitmap returns before saveStarted is set, so finish and onDestroy then act as if
        // nothing was saved.
        if (photo == null) {
            return;
        }
        if (!saveStarted) {
            saveStarted = true;
        }
        // Whether the source is another app is passed on. The save outcome arrives later as
        // SaveImageResult events of the given type.
        IntentLauncher.startSaveImageResult(this, fromType == FromType.OtherApp, photo, true, null, type);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Ids 1 and 2 come from the showDialog calls in this class. Managed dialogs are created
        // once per id and reused after that.
        switch (id) {
            case 1:
                dialog = createSaveDialog();
                break;
            case 2:
                dialog = createDeleteDialog();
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
        // onPrepareDialog runs each time a managed dialog is shown, so these stats are reported on
        // every showing, not only on creation.
        switch (id) {
            case 1:
                StatsReporter.report(21035);
                break;
            case 2:
                StatsReporter.report(21038);
                break;
            default:
                break;
        }
    }

    private void onToolsChanged() {

    }

    /**
     * Deletes the file on the io scheduler and delivers the result on the main thread. After a
     * successful delete it removes the media store entry, scans the path and sends a media
     * broadcast for it.
     */
    private void deleteImageAsync() {
        Observable<Boolean> deleteTask = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    boolean res = FileUtils.deleteFile(imagePath);
                    if (res) {
                        MediaStoreUtils.deleteImage(AppContextHolder.getContext(), imagePath);
                        MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), imagePath);
                        ListenerManager.getInstance().sendMediaBroadcast(context, imagePath, true);
                    }
                    // A false result from deleteFile is still emitted as a value, and showResult
                    // turns it into the failure toast.
                    subscriber.onNext(res);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });

        deleteTask.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean res) {
                        showResult(res);
                    }

                    @Override
                    public void onStart() {
                        // The mask is shown while the delete runs and hidden again in onCompleted.
                        setMaskHidden(false);
                    }

                    @Override
                    public void onCompleted() {
                        setMaskHidden(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance().show(localeManager.getString(R.string.photo_delete_failed));
                    }

                    public void showResult(Boolean res) {
                        if (null == res || !res) {
                            ToastHelper.getInstance().show(localeManager.getString(R.string.photo_delete_failed));
                        }
                    }
                });
    }

    @Override
    protected void onStart() {

        // The permission request runs on every start, including when returning from the app
        // settings opened by onClick.
        super.onStart();
        if (permissionRequester != null) {
            permissionRequester.requestPermissions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageLayout != null) {
            imageLayout.resume();
        }

        // Only the filter event handler sets this flag, and it does so only when filterLayout
        // exists, so filterLayout is non-null here.
        if (refreshFiltersOnResume) {
            refreshFiltersOnResume = false;
            filterLayout.reselectCurrentFilter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageLayout != null) {
            imageLayout.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the image layout, open dialog, temp dirs, pending panel work, event bus
        // registration and ad list. The interstitial is discarded only when no save was started.
        super.onDestroy();
        if (imageLayout != null) {
            imageLayout.release();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        CameraStorage.clearTempDirsAsync();
        releaseTools();
        EventBus.getDefault().unregister(this);
        if (advList != null && !advList.isEmpty()) {
            AdvUtils.clearAdvList(advList);
        }
        if (!saveStarted) {
            InterstitialAds.discardAd(422);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventMessage msg) {
        // Type 1 reloads the filters and marks them for reselection on resume, and type 2 reloads
        // the stickers. Each event is ignored until its panel has been inflated.
        if (null != msg) {
            if (filterLayout != null && msg.getType() == 1) {
                filterLayout.refreshFilters();
                refreshFiltersOnResume = true;
            } else if (stickerLayout != null && msg.getType() == 2) {
                stickerLayout.loadStickers();
            }
        }
    }

    /**
     * Cancels the scheduled show or hide work of each inflated panel and releases the progress
     * dialog. Called from onDestroy and from back presses.
     */
    private void releaseTools() {
        if (stickerLayout != null) {
            stickerLayout.cancelScheduledHide();
        }
        if (filterLayout != null) {
            filterLayout.cancelPending();
        }
        if (colorLightLayout != null) {
            colorLightLayout.cancelScheduledShow();
        }
        if (progressDialog != null) {
            progressDialog.release();
        }
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the loading view is visible. With no tool open it leaves, first
        // asking to save when needsSaveConfirm holds. With a tool open it cancels that tool's
        // edits and stays on the screen.
        if (loadingView.getVisibility() != View.VISIBLE) {
            if (editStatus == EditStatus.NULL) {
                if (needsSaveConfirm()) {
                    showDialog(1);
                } else {
                    finish();
                }
            } else {
                if (imageLayout != null && editStatus == EditStatus.STICKER) {
                    cancelStickerEdit();
                } else if (colorLightLayout != null && editStatus == EditStatus.ColorLight) {
                    cancelColorLightEdit();
                } else if (filterLayout != null && editStatus == EditStatus.FILTER) {
                    cancelFilterEdit();
                }
            }
            // Runs after either branch, so scheduled panel work is cancelled whether the screen
            // leaves or stays.
            releaseTools();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Request code 1 is the crop started from onClick. A returned path that exists becomes
            // imagePath, is reloaded, and every edit is reset, while originalPath keeps the first
            // image.
            case 1:
                if (data != null && data.getExtras() != null) {
                    String path = data.getExtras().getString("path");
                    if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path)) {
                        this.imagePath = path;
                        this.loadImage();
                        this.resetEditState();
                    }

                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the requester can call onAllGranted or onPermissionsDenied.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onPermissionsDenied(List<String> deniedPermissions) {
        permissionGranted = false;

    }

    @Override
    public void onAllGranted() {
        permissionGranted = true;
    }

    @Override
    public void finish() {

        // Every close in this class goes through here, including the dialogs and the result
        // events. An image from another app leads to the home screen unless a save has started.
        if (fromType == FromType.OtherApp && !saveStarted) {
            IntentLauncher.startHome(this);
        }
        super.finish();
    }

    /**
     * Posted on the EventBus just before each save starts. It carries no data.
     */
    public static class SaveEvent {

    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SaveImageResult result) {
        if (result == null)
            return;
        if (result.status == null) {
            return;
        }
        // Only results of this screen's two save types are handled. onStart shows the mask, plus
        // the loading view for saves started from the dialog.
        if (result.type == SaveImageType.Edit_SaveBtn || result.type == SaveImageType.Edit_DialogSave) {
            switch (result.status) {
                case onStart:
                    setMaskHidden(false);
                    if (result.type == SaveImageType.Edit_DialogSave) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                case onCompleted:
                    // With an empty path the mask is hidden but the screen stays open. With a
                    // path, the path is recorded as both imagePath and savedPath and the screen
                    // finishes.
                    if (result != null && !TextUtils.isEmpty(result.path)) {
                        imagePath = result.path;
                        savedPath = imagePath;
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }

                        finish();
                    }
                    setMaskHidden(true);
                    break;
                // An error hides the loading view and mask and closes the screen as well.
                case onError:
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    setMaskHidden(true);
                    finish();
                    break;
            }
        }
    }

    /**
     * Runs only for non-VIP users. It refills advList for id 427 and shows the first entry, and
     * the ad click listener calls it again to replace the card.
     */
    private void loadAdvData() {
        if (!VipUtil.isVip()) {
            AdvUtils.clearAdvList(advList);
            AdvDataHelper.getInstance().getAdvData(427, advList);
            if (EmptyUtil.isNotEmpty(advList)) {
                showAdCard(advList.get(0));
            }
        }
    }

    private static final int GOODS_SPECIAL_ID = 33;

    /**
     * Returns true only when the ad view produced an item view. The new card replaces any earlier
     * one and hides the background layer.
     */
    private boolean showAdCard(AdvData data) {
        boolean result = false;
        AdvCardConfig config = new AdvCardConfig();
        boolean isSpecial = data.sid == GOODS_SPECIAL_ID;
        config.isComplain = false;
        config.titleColor = 0xFFFFFFFF;
        config.textColor = 0xFFFFFFFF;
        config.btnColor[0] = 0xFF14D6BD;
        config.btnTextColor = 0xFFFFFFFF;
        config.btnCorner = 0;
        config.isScaleBanner = false;
        config.beginColor = 0xFF4A4A4A;
        config.cardStyle = 1;
        // Ads whose sid equals GOODS_SPECIAL_ID get their own begin and end colors. All other ads
        // keep the begin color set above and no end color.
        if (isSpecial) {
            config.beginColor = 0xffffffff;
            config.endColor = 0x3D000000;
        }
        IContract.IAdvView<AdvData, AdvCardConfig> adView = MagicAds.getAdCardView(context.getApplicationContext()
                , data, AdvCardType.TYPE_CAMERA, config);
        // A null ad view or item view leaves the container unchanged and returns false.
        if (adView != null) {
            adView.addAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    loadAdvData();
                }
            });
            View view = adView.getItemView();
            if (view != null) {
                if (adContainer != null) {
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                    adContainer.addView(view);
                    adBackground.setVisibility(View.GONE);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Any scan result event closes the editor, whatever state it is in.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ScanPictureActivity.ScanResultEvent event) {
        finish();
    }
}
