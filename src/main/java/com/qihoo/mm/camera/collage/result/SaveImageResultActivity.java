/*
 * An Android screen that shows a just-rendered bitmap, saves it as a JPEG once storage permission
 * is granted, and then offers sharing plus an optional ad card. The caller hands the picture over
 * through the static sourceBitmap field, and onCreate finishes at once without it. onStart
 * requests permission, and onAllGranted calls startSave. There, a ProgressAnimator drives the
 * on-image progress while a BitmapSaver writes the file; when it completes, onImageSaved reveals
 * the result, either by fading it in or by shrinking the content to make room for an ad. Sharing
 * sets a flag that refreshOnResume consumes on the next onStart to grant a save-count reward,
 * subject to a per-type six-hour cooldown kept in SharedPrefs.
 */
package com.qihoo.mm.camera.collage.result;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.adv.AdvUtils;
import com.qihoo.adv.card.AdCardController;
import com.qihoo.adv.session.AdSession;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.ListenerManager;
import com.qihoo.mm.camera.collage.pick.template.SelectTemplateActivity;
import com.qihoo.mm.camera.collage.result.view.LineLoadAutoSizeImageView;
import com.qihoo.mm.camera.collage.result.view.ShareAppListView;
import com.qihoo.mm.camera.collage.result.view.TouchManagerLinearLayout;
import com.qihoo.mm.camera.collage.template.storage.BitmapSaver;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.kt.ui.result.SaveImageResultCoinActvity;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.lucky.LuckyPageManager;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.crop.BitmapHolder;
import com.qihoo.mm.camera.ui.edit.event.SaveImageResult;
import com.qihoo.mm.camera.ui.edit.event.SaveImageEvent;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.v7.MaterialMenuDrawable;
import com.qihoo.mm.camera.v7.MaterialMenuView;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.share.SharePopupWindow;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.share.SavePrompt;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.seltarix.lockscreen.view.StackBlur;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the back arrow and the share-more button, receives share-list
 * taps, and receives the outcome of the storage permission request.
 */
public class SaveImageResultActivity extends BaseActivity implements View.OnClickListener, ShareAppListView.ShareClickListener, PermissionRequester.PermissionCallback {
    private boolean permissionGranted = false;
    private PermissionRequester permissionHelper;

    /**
     * Must be assigned by the launching code before this activity starts. onDestroy drops the
     * reference without recycling it, so every launch needs a fresh assignment.
     */
    public static Bitmap sourceBitmap;
    /**
     * Set only in onImageSaved; until then shares are ignored, because the image view's saved
     * status is still false.
     */
    private String savedPath;
    /**
     * While false, onBackPressed does nothing, which blocks back navigation for the whole save.
     */
    private boolean resultShown = false;
    private MaterialMenuView menuView;
    private LineLoadAutoSizeImageView resultImageView;
    private View luckyView;
    private TextView savedText;
    private ShareAppListView shareAppListView;
    private TextView vipTipsText;
    private LocaleTextView tipsText;
    private View savedIcon;
    private TouchManagerLinearLayout touchLayout;
    private View backgroundView;
    private RelativeLayout contentLayout;
    private FrameLayout adContainer;

    /**
     * Replaced in onCreate by the save_type extra; the null checks elsewhere treat a missing type
     * like a non-clone type.
     */
    private SaveImageType saveType = SaveImageType.Collage;
    /**
     * Kept so onAllGranted can tell whether a save is already running and not start a second one.
     */
    private ProgressAnimator saveTask;
    /**
     * One event object reused for every EventBus post; type is set in onCreate, path in startSave,
     * and status before each post.
     */
    private SaveImageResult saveEvent;

    /**
     * Target directory from the intent; if it is null or empty, startSave falls back to the camera
     * directory.
     */
    private String savePath;
    private int luckyPosition = 3;
    private AdCardController adCardFeature = null;
    /**
     * Reward added to the stored save count after a share, and shown as the "+N" badge: 10 for
     * Clone or ClonePro, 5 otherwise.
     */
    private int shareCount;
    /**
     * Only consulted when a save succeeds, to decide whether the scaled copy is recycled.
     */
    private boolean recycleSourceBitmap = false;
    /**
     * The bitmap handed to BitmapSaver: the same object as sourceBitmap for Collage, otherwise a
     * new scaled copy.
     */
    private Bitmap scaledBitmap;

    /**
     * When true, every finish() path first launches the home screen.
     */
    private boolean needBackHome = false;
    private boolean shareCountVisible = false;
    /**
     * Set when a share is launched and cleared by refreshOnResume once the reward is granted, so
     * each share can pay out at most once.
     */
    private boolean shareRequested = false;
    /**
     * Filled lazily by hasAdData, and only while it is empty.
     */
    private List<AdvData> advDataList = new ArrayList<>();
    private int advPosition = -1;
    /**
     * Makes sure AdSession.start runs once, even if a save completes more than once.
     */
    private boolean adReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        resultShown = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_result);
        menuView = (MaterialMenuView) findViewById(R.id.collage_result_meun);
        menuView.setState(MaterialMenuDrawable.IconState.ARROW);
        // Hidden until onImageSaved shows it and attaches the click listener, so the arrow cannot
        // be used mid-save.
        menuView.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        recycleSourceBitmap = intent.getBooleanExtra("save_recycler_bmp", false);
        needBackHome = intent.getBooleanExtra("extra_need_back_home", false);
        savePath = intent.getStringExtra("save_image_path");
        saveType = (SaveImageType) intent.getSerializableExtra("save_type");
        saveEvent = new SaveImageResult();
        saveEvent.type = saveType;
        // Without a source bitmap there is nothing to show or save, so none of the setup below
        // runs.
        if (sourceBitmap == null) {
            finish();
        } else {
            // Asks only for external storage write access. The request itself is made in onStart,
            // and the results come back through onAllGranted or onPermissionsDenied.
            if (permissionHelper == null) {
                List<String> list_permission = new ArrayList<>();
                list_permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionHelper = new PermissionRequester(this, list_permission, this);
            }
            // initAdPosition and initSaveCount depend on saveType read above. loadBackground only
            // subscribes here, and its result lands later on the main thread.
            initAdPosition();
            initSaveCount();
            loadBackground();
            initViews();
            initLuckyButton();
        }
    }

    /**
     * Stores the blurred snapshot in BitmapHolder and opens the coin result screen with the same
     * bitmap.
     */
    private void handleBitmap(Bitmap result) {
        BitmapHolder.setBitmap(result);
        SaveImageResultCoinActvity.Companion.start(this, result);
    }

    private void initSaveCount() {
        // A null type falls through to the non-clone reward of 5.
        if (saveType != null)
            if (saveType == SaveImageType.Clone || saveType == SaveImageType.ClonePro) {
                shareCount = 10;
            } else {
                shareCount = 5;
            }
        else {
            shareCount = 5;
        }

    }

    /**
     * The button shows only when the lucky page is enabled for the position and the user is not
     * VIP. A click opens that page for the same position.
     */
    private void initLuckyButton() {
        luckyView = findViewById(R.id.lucky);
        luckyPosition = getLuckyPosition();
        boolean show = LuckyPageManager.getInstance().isPageEnabled(luckyPosition);
        luckyView.setVisibility(show && !VipUtil.isVip() ? View.VISIBLE : View.GONE);
        luckyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuckyPageManager.getInstance().openPage(SaveImageResultActivity.this, luckyPosition);
            }
        });
    }

    private int getLuckyPosition() {
        // Always returns 3, the same value as the field's default.
        return 3;
    }

    private void loadBackground() {
        // Blurs the shared source bitmap on an io thread and applies it on the main thread. Errors
        // are swallowed, so a failed blur just leaves the layout's default background.
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                final Bitmap blurBitmap = StackBlur.blur(sourceBitmap, 0.25f, 6, false);
                subscriber.onNext(blurBitmap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(final Bitmap bitmap) {
                // Looked up again inside the callback, so this step does not depend on initViews
                // having assigned the field.
                backgroundView = findViewById(R.id.collage_result_bg);
                backgroundView.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
            }
        });
    }

    @Override
    public void onPermissionsDenied(List<String> deniedPermissionNames) {
        // Only records the flag; while it is false, onClick sends every click to the app settings
        // screen.
        permissionGranted = false;
    }

    @Override
    public void onAllGranted() {
        permissionGranted = true;
        // onStart requests permission on every start, so this can fire repeatedly. The guard keeps
        // it from saving again after success or while a save is in progress.
        if (!resultImageView.isSavedPhotoStatus() && (saveTask == null || !saveTask.isRunning())) {
            startSave();
        }
    }

    private void initViews() {
        backgroundView = findViewById(R.id.collage_result_bg);
        resultImageView = (LineLoadAutoSizeImageView) findViewById(R.id.collage_result_image);
        touchLayout = (TouchManagerLinearLayout) findViewById(R.id.collage_result_handlerview);
        contentLayout = (RelativeLayout) findViewById(R.id.collage_result);
        adContainer = (FrameLayout) findViewById(R.id.collage_result_ad);
        // Reset to false so the image view treats itself as mid-save; share taps and the
        // permission guard read this status.
        resultImageView.setSavedPhotoStatus(false);
        resultImageView.setImageBitmap(sourceBitmap);
        tipsText = (LocaleTextView) findViewById(R.id.collage_result_tips_text);
        vipTipsText = (TextView) findViewById(R.id.save_vip_tips);
        // Waits for the first layout pass that gives the image a real height, then removes itself
        // so the tips text is positioned only once.
        resultImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (resultImageView.getHeight() > 0) {
                    resultImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    tipsText.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams_1 = (FrameLayout.LayoutParams) tipsText.getLayoutParams();
                    // Places the tips text 68dp above the bottom of the content: for example, with
                    // a screen height of 1920, content height of 1500 and density 3 (204 px), the
                    // bottom margin is 216 px.
                    layoutParams_1.bottomMargin = ScreenUtil.getScreenHeight() - contentLayout.getHeight() - ScreenUtil.dpToPx(AppContextHolder.getContext(), 68.0f);
                    tipsText.setLayoutParams(layoutParams_1);
                }
            }
        });
        savedIcon = findViewById(R.id.collage_result_saved_icon);
        // Stays hidden until onImageSaved shows it next to the "saved" text.
        savedIcon.setVisibility(View.GONE);
        savedText = (TextView) findViewById(R.id.collage_result_saved_text);
        savedText.setTextColor(ContextCompat.getColor(this, R.color.color_14D6BD));
        shareAppListView = (ShareAppListView) findViewById(R.id.collage_result_app_view);
        shareAppListView.setShareDataType(1);
        shareAppListView.setShareClickListener(this);
    }

    @Override
    public void onShareClick(ShareHelper.ShareType type) {
        // Fast repeat taps are dropped, and so are taps before the file exists, because savedPath
        // is only set once saving has finished.
        if (!ClickGuard.isFastClick()) {
            if (resultImageView.isSavedPhotoStatus()) {
                // Consumed by refreshOnResume when the user returns from the share target, which
                // is what triggers the reward.
                shareRequested = true;
                StatsReporter.report(30008);
                ShareHelper.shareImage(this, type, savedPath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the save finishes and the result is shown.
        if (resultShown) {
            // A saved collage goes back to template selection, with CLEAR_TOP and NEW_TASK on the
            // intent, after the normal back handling.
            if (saveType == SaveImageType.Collage && resultImageView.isSavedPhotoStatus()) {
                super.onBackPressed();
                Intent intent = new Intent(this, SelectTemplateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // On the first visit for Oldify or SwapFace, the visit flag is cleared and the
                // tips flag set before finishing. Later visits skip those writes and reach the
                // plain finish.
                if (saveType == SaveImageType.Oldify) {
                    if (SharedPrefs.getBoolean(this, "oldify_first_into_saveactivity", true)) {
                        SharedPrefs.putBoolean(this, "oldify_first_into_saveactivity", false);
                        SharedPrefs.putBoolean(this, "oldify_first_saveimage_tips", true);
                        finish();
                        return;
                    }
                } else {
                    if (saveType == SaveImageType.SwapFace) {
                        if (SharedPrefs.getBoolean(this, "swap_face_first_into_saveactivity", true)) {
                            SharedPrefs.putBoolean(this, "swap_face_first_into_saveactivity", false);
                            SharedPrefs.putBoolean(this, "swap_face_first_saveimage_tips", true);
                            finish();
                            return;
                        }
                    }
                }
                finish();
            }
        }
    }

    /**
     * While saving, the touch layout is hidden and intercepts touches. Showing it fades it in over
     * 300 ms and lets touches through again, and resultShown mirrors the flag.
     */
    private void setResultVisible(boolean show) {
        if (!show) {
            touchLayout.setVisibility(View.INVISIBLE);
        } else {
            touchLayout.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(touchLayout, "Alpha", new float[]{0.0f, 1.0f}).setDuration(300L).start();
        }
        touchLayout.setInterceptTouchEcent(!show);
        resultShown = show;
    }

    private void initAdPosition() {
        // Maps the save type to the ad position used by AdvDataHelper and AdCardController. Both
        // Edit save types share one position, and every other type gets the default.
        switch (saveType) {
            case Clone:
                advPosition = 425;
                break;
            case ClonePro:
                advPosition = 519;
                break;
            case Body:
                advPosition = 457;
                break;
            case Oldify:
                advPosition = 578;
                break;
            case Edit_SaveBtn:
            case Edit_DialogSave:
                advPosition = 348;
                break;
            default:
                advPosition = 349;
                break;
        }
    }

    private boolean hasAdData() {
        // VIP users never get ads. The list is fetched only while empty, so repeated calls reuse
        // the first result.
        if (!VipUtil.isVip()) {
            if (advDataList.isEmpty()) {
                AdvDataHelper.getInstance().getAdvData(advPosition, advDataList);
            }
            return EmptyUtil.isNotEmpty(advDataList);
        }
        return false;
    }

    /**
     * Runs on the main thread 100 ms after the progress animation completes.
     */
    private void onImageSaved(File file) {
        final String path = file.getPath();
        resultImageView.setSavedPhotoStatus(true);
        // Media store scanning and insertion run on a separate thread so the UI updates below are
        // not held up.
        Thread thread_1 = new Thread() {
            @Override
            public void run() {
                super.run();
                MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), path);
                MediaStoreUtils.insertImage(AppContextHolder.getContext(), path);
                ListenerManager.getInstance().sendMediaBroadcast(appContext, path, false);
            }
        };
        thread_1.start();
        // From here on, shares are possible, because savedPath now points at the written file.
        savedPath = path;
        menuView.setVisibility(View.VISIBLE);
        menuView.setOnClickListener(this);
        savedIcon.setVisibility(View.VISIBLE);
        savedText.setText(localeManager.getString(R.string.saved));
        tipsText.setVisibility(View.GONE);
        savedText.setTextColor(ContextCompat.getColor(this, R.color.white));
        resultImageView.setProgress(0.0f);
        // With an ad, resultShown is set directly and the animation hides the touch layout itself.
        // Without one, the result fades in over the same area.
        if (hasAdData()) {
            resultShown = true;
            playResultAnimation();
        } else {
            setResultVisible(true);
        }
        SavePrompt.show(this);
        // Runs after every successful save, replacing whatever the user had on the clipboard.
        copyHashtagToClipboard();
    }

    /**
     * Shrinks the content area over 1 s so the ad card fits below it. The target is deltaHeight =
     * screenHeight - screenWidth - 48dp; for example, 1920 - 1080 - 144 = 696 px at density 3.
     * With content measuring 1500 px, endMac is 696/1500 ≈ 0.464.
     */
    private void playResultAnimation() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager manager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        showAdCard(screenWidth);
        final View moreView = findViewById(R.id.collage_result_image_share_more);
        LinearLayout
                saveToiconTextLayout = (LinearLayout) findViewById(R.id.collage_result_saved_icon_text_root);
        RelativeLayout.LayoutParams
                saveToiconTextLayoutParams = (RelativeLayout.LayoutParams) saveToiconTextLayout.getLayoutParams();
        final int saveToiconTextLayoutHeight = saveToiconTextLayoutParams.height;
        final RelativeLayout.LayoutParams
                imageViewParams = (RelativeLayout.LayoutParams) resultImageView.getLayoutParams();
        final int resultImageViewHeight = resultImageView.getMeasuredHeight();
        // Width-to-height ratio of the image, reused each frame to shrink the width in proportion
        // to the height left over.
        final float resultImageViewScale = imageViewParams.width * 1.0f / resultImageViewHeight;
        final int resultImageViewTopMargin = imageViewParams.topMargin;
        final LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // Weight is zeroed so the explicit height set each frame takes effect inside the parent
        // LinearLayout.
        contentLayoutParams.weight = 0;
        final int contentLayoutHeight = contentLayout.getMeasuredHeight();
        final int validContentHeight = saveToiconTextLayoutParams.bottomMargin + saveToiconTextLayoutHeight;
        final int finalContentHeight = imageViewParams.bottomMargin + validContentHeight;
        int deltaHeight = screenHeight - screenWidth - ScreenUtil.dpToPx(this, 48);
        float endMac = 1.0f;
        // Content that already fits keeps endMac at 1, so the animation runs without changing the
        // size.
        if (contentLayoutHeight > deltaHeight) {
            endMac = (deltaHeight * 1.0f) / contentLayoutHeight;
        }

        ValueAnimator vArargsValueAnimator = ValueAnimator.ofFloat(1f, endMac).setDuration(1000);
        vArargsValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation_1) {
                float animatedVal = (float) animation_1.getAnimatedValue();
                int layoutHeight = (int) (contentLayoutHeight * animatedVal);
                contentLayoutParams.height = layoutHeight;
                // The top margin starts at twice its layout value and scales down with the
                // animation, ending near 0.93 times the original for endMac 0.464.
                imageViewParams.topMargin = (int) (animatedVal * resultImageViewTopMargin * 2.0f);
                // Height left for the image after the fixed bottom block and the top margin. For
                // example, with a layout of 1200, a bottom block of 300 and a margin of 64, that
                // gives 836; below an image height of 1000, this resizes the width to 836 times
                // the ratio.
                int restHeight = layoutHeight - finalContentHeight - imageViewParams.topMargin;
                if (restHeight < resultImageViewHeight) {
                    imageViewParams.width = (int) (restHeight * resultImageViewScale);
                    resultImageView.setLayoutParams(imageViewParams);
                }
                contentLayout.setLayoutParams(contentLayoutParams);
            }
        });
        vArargsValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // The touch layout is hidden entirely so it does not overlap the shrinking content
                // and the ad.
                touchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // The share-more button only appears once the layout has settled, and it routes
                // through onClick.
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(SaveImageResultActivity.this);
                // Forces a redraw of the content root once an ad view has been added.
                if (adContainer.getChildCount() >= 1) {
                    findViewById(android.R.id.content).invalidate();
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        vArargsValueAnimator.start();
    }

    private void showAdCard(int width) {
        if (!hasAdData()) {
        }
        // Only reached from playResultAnimation, which itself runs only after hasAdData returned
        // true, so the list has a first element.
        AdvData advData = advDataList.get(0);
        AdvCardConfig config = new AdvCardConfig();
        config.isComplain = false;
        config.beginColor = 0x00000000;
        config.endColor = 0x99ffffff;
        config.btnColor[0] = 0xff14D6BD;
        config.btnColor[1] = 0xff14D6BD;
        config.btnTextColor = Color.WHITE;
        config.textColor = 0x99ffffff;
        config.titleColor = Color.WHITE;
        config.cardStyle = 2;
        config.btnCorner = 0;
        // Asks the ad library for a card view styled by the config above. If it returns null, no
        // ad container is shown.
        IContract.IAdvView<AdvData, AdvCardConfig> advView = MagicAds.
                getAdCardView(appContext.getApplicationContext(), advData, AdvCardType.TYPE_CAMERA, config);

        if (advView != null) {
            advView.addAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // After a click, the controller is switched off for this card.
                    adCardFeature.setActive(false);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(adContainer, "Alpha", new float[]{0, 1}).setDuration(1000L).start();
            // Old children are removed so the container holds exactly one card, pinned to the
            // bottom with 20dp side margins.
            adContainer.removeAllViews();
            View itemView = advView.getItemView();
            int margin = ScreenUtil.dpToPx(this, 20);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            adContainer.addView(itemView, lp);
            // The controller is created and bound once per activity, for the position chosen in
            // initAdPosition.
            if (adCardFeature == null) {
                adCardFeature = new AdCardController(advPosition);
                adCardFeature.bind(adContainer);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permission is requested on every start; once granted, onAllGranted begins or skips the
        // save.
        if (permissionHelper != null) {
            permissionHelper.requestPermissions();
        }
        refreshOnResume();
    }

    private void refreshOnResume() {
        // The badge shows the pending reward only when this type's cooldown has expired.
        shareCountVisible = isLastClickExpired();
        if (shareCountVisible) {
            shareAppListView.setBadgeText("+" + shareCount);
        } else {
            shareAppListView.clearBadges();
        }
        refreshVipTip();
        boolean permissionOpen = LocaleChecker.isNetworkAvailable(appContext);
        // A reward is given only when returning with a pending share, the six-hour cooldown has
        // passed and the network is available. Clearing shareRequested first limits it to
        // one reward per share.
        if (permissionOpen && shareCountVisible && shareRequested) {
            shareRequested = false;
            saveShareImage();
        } else if (permissionOpen && shareCountVisible && !shareRequested) {
        }

    }

    /**
     * Snapshots the blurred background view on an io thread and blurs it again. On the main
     * thread, it then reports the event, starts the cooldown, adds the reward and opens the coin
     * screen. Errors are swallowed, and nothing happens if the activity is finishing by then.
     */
    public void saveShareImage() {
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> sub) {
                Bitmap result = BitmapUtil.createFromView(backgroundView);
                sub.onNext(StackBlur.blur(result, 0.25f, 6, false));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(final Bitmap result) {
                if (!isFinishing()) {
                    if (saveType != null) {
                        if (saveType == SaveImageType.Clone || saveType == SaveImageType.ClonePro) {
                            StatsReporter.report(21056);
                        } else {
                            StatsReporter.report(21057);
                        }

                    } else {
                        StatsReporter.report(21057);
                    }
                    // Recording the time before adding the count means the next onStart sees the
                    // cooldown as active and hides the badge.
                    recordFinishClick();
                    addSaveCount();
                    refreshVipTip();
                    handleBitmap(result);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {

            }
        });
    }

    private void refreshVipTip() {
        // Remaining saves before the VIP tip disappears: for example, a threshold of 30 with a
        // stored count of 20 shows 10. After a reward of 10, the result is 0 and the tip is
        // hidden.
        int cnt = getRemainingVipCount();
        if (cnt > 0 && !VipUtil.isVip()) {
            final String tips = LocaleManager.getInstance().getString(R.string.save_finish_vip_tip, cnt);
            vipTipsText.setVisibility(View.VISIBLE);
            vipTipsText.setText(tips);
        } else {
            vipTipsText.setVisibility(View.GONE);
        }
    }

    private int getRemainingVipCount() {
        return VipUtil.getVipTipThreshold() - SlotsPrefs.getSaveCount();
    }

    private void addSaveCount() {
        // The stored count is not capped, so it can pass the threshold; the remaining count then
        // goes to zero or below, and the tip stays hidden.
        SlotsPrefs.setSaveCount(SlotsPrefs.getSaveCount() + shareCount);
    }

    private void postSaveEvent(SaveImageEvent event) {
        if (saveEvent != null) {
            // The same instance is posted each time, so subscribers also receive the type and path
            // set earlier.
            saveEvent.status = event;

            EventBus.getDefault().post(saveEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the permission helper, the cached ad data, the ad views and the blurred
        // background drawable before ending the ad session.
        if (permissionHelper != null) {
            permissionHelper.release();
        }
        if (advDataList != null && !advDataList.isEmpty()) {
            AdvUtils.clearAdvList(advDataList);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (backgroundView != null) {
            backgroundView.setBackground(null);
        }
        // Only an unrecycled bitmap is dropped here. A recycled one stays referenced, and
        // onCreate's null check would then let it through.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap = null;
        }
        AdSession.getInstance().end();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Forwards results to the requester, which turns them into onAllGranted or
            // onPermissionsDenied calls.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startSave() {
        scaledBitmap = sourceBitmap;
        // Collage is saved at its original size. Other types are redrawn at the quality scale from
        // preferences; for example, a scale of 0.5 turns 2000x1500 into 1000x750 with the same
        // config.
        if (saveType != SaveImageType.Collage) {
            Matrix matrix = new Matrix();
            float scale = BitmapUtil.getQualityScale(SharedPrefs.getPicQuality(AppContextHolder.getContext()));
            scaledBitmap = Bitmap.createBitmap((int) (scaledBitmap.getWidth() * scale), (int) (scaledBitmap.getHeight() * scale), scaledBitmap.getConfig());
            Canvas canvas = new Canvas(scaledBitmap);
            matrix.setScale(scale, scale);
            canvas.drawBitmap(sourceBitmap, matrix, null);
        }
        // The file name comes from the current time, and the parent directories are created before
        // the saver writes.
        String name = CameraStorage.getImageFileName(System.currentTimeMillis());
        String path = TextUtils.isEmpty(savePath) ? CameraStorage.getCameraPath() : savePath;
        final File file = new File(path, name);
        file.getParentFile().mkdirs();

        // The path is attached before the start event, so the onStart post already carries it.
        if (saveEvent != null) {
            saveEvent.path = file.getPath();
        }
        postSaveEvent(SaveImageEvent.onStart);
        saveTask = new ProgressAnimator(new ProgressAnimator.ProgressCallback() {
            @Override
            public void onProgress(final int progress) {
                // Maps the animator's 0–100 progress onto the image's 0–1 progress fill.
                resultImageView.setProgress(progress * 0.01f);
            }

            @Override
            public void onComplete() {
                postSaveEvent(SaveImageEvent.onCompleted);
                // Delays onImageSaved by 100 ms through the decor view, so it runs on the main
                // thread after the completion event is posted.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onImageSaved(file);
                    }
                }, 100);

                if (!adReported) {
                    adReported = true;
                    AdSession.getInstance().start();
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failed save closes the screen, which also goes home when needBackHome is set,
                // and reports the error event.
                ToastHelper.getInstance().show(R.string.photo_save_failed);
                StatsReporter.report(30009);
                finish();
                postSaveEvent(SaveImageEvent.onError);
            }
        }, 2000L, 100);
        // Started before the saver so progress is visible at once; the saver's real progress is
        // fed in through setLoadedProgress.
        saveTask.start();
        BitmapSaver templateSaver = new BitmapSaver(scaledBitmap, new BitmapSaver.SaveListener() {
            private int lastProgress = 0;

            @Override
            public void onStart() {
                // Hides the result and sets resultShown false, blocking back presses until
                // onImageSaved.
                setResultVisible(false);
                resultShown = false;
                lastProgress = 0;

            }

            @Override
            public void onProgress(final int progress) {
                // Forwards only changed values, so repeated reports of the same percentage don't
                // reach the animator.
                if (lastProgress != progress) {
                    lastProgress = progress;
                    saveTask.setLoadedProgress(progress);
                }
            }

            @Override
            public void onSuccess() {
                if (scaledBitmap != null) {
                    if (saveType != SaveImageType.Collage) {
                        // The scaled copy is recycled only when the intent asked for recycling and
                        // the copy is a separate object. Collage never enters this branch, because
                        // its scaled bitmap is the source itself.
                        if (recycleSourceBitmap && sourceBitmap != scaledBitmap) {
                            scaledBitmap.recycle();
                        }
                        scaledBitmap = null;
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                if (scaledBitmap != null) {
                    if (saveType != SaveImageType.Collage) {
                        // On failure, a separate scaled copy is always recycled, whatever the
                        // intent flag, before the error is passed to saveTask.
                        if (sourceBitmap != scaledBitmap) {
                            scaledBitmap.recycle();
                        }
                        scaledBitmap = null;
                    }
                }
                saveTask.onError(error);
            }
        }, null);
        // Writes JPEG at quality 100 to the file chosen above.
        templateSaver.save(Bitmap.CompressFormat.JPEG, 100, file.getPath());
    }

    @Override
    public void onClick(View v) {
        // Until permission is granted, any click on the arrow or the share-more button opens the
        // app settings instead.
        if (!permissionGranted) {
            PermissionUtils.openAppSettings(this);
        } else if (ClickGuard.isFastClick()) {
            //不允许短时间多次点击
        } else {
            switch (v.getId()) {
                case R.id.collage_result_meun:
                    onBackPressed();
                    break;
                case R.id.collage_result_image_share_more:
                    StatsReporter.report(30008);
                    // The popup is built once and reused. A selection goes through onShareClick,
                    // so the same saved-state check applies and the reward flag is set.
                    if (shareMenu == null) {
                        shareMenu = new SharePopupWindow(v, 1);
                        shareMenu.setShareCallback(new SharePopupWindow.ShareCallback() {
                            @Override
                            public void onShareSelected(ShareHelper.ShareType shareType) {
                                onShareClick(shareType);
                            }

                            @Override
                            public void onDismissed() {

                                if (shareMenu.isShowing()) {
                                    shareMenu.dismiss();
                                }
                            }
                        });
                    }
                    shareMenu.show();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // Covers every exit, including back, menu and save errors.
        if (needBackHome) {
            IntentLauncher.startHome(this);
        }
        super.finish();
    }

    SharePopupWindow shareMenu;

    //拷贝 Hashtag 到剪切板
    private void copyHashtagToClipboard() {
        // Replaces the primary clip with a fixed plain-text hashtag under an empty label.
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("", "#polacamera");
        cm.setPrimaryClip(clipData);
    }

    //记录点击时间
    public void recordFinishClick() {
        // Clone and ClonePro share one timestamp key, and all other types, including null, share
        // the other, so the two cooldowns run independently.
        if (saveType != null) {
            if (saveType == SaveImageType.Clone || saveType == SaveImageType.ClonePro) {
                SharedPrefs.putLong(appContext, "sp_save_finish_icon_clone_last_click", System.currentTimeMillis());
            } else {
                SharedPrefs.putLong(appContext, "sp_save_finish_icon_other_last_click", System.currentTimeMillis());
            }

        } else {
            SharedPrefs.putLong(appContext, "sp_save_finish_icon_other_last_click", System.currentTimeMillis());
        }

    }

    //是否过期可点击
    public boolean isLastClickExpired() {
        // With no stored time, the default is 0, so the interval is huge and the cooldown counts
        // as expired.
        long lastClickTime = 0;
        if (saveType != null) {
            if (saveType == SaveImageType.Clone || saveType == SaveImageType.ClonePro) {
                lastClickTime = SharedPrefs.getLong(appContext, "sp_save_finish_icon_clone_last_click", 0L);
            } else {
                lastClickTime = SharedPrefs.getLong(appContext, "sp_save_finish_icon_other_last_click", 0L);
            }
        } else {
            lastClickTime = SharedPrefs.getLong(appContext, "sp_save_finish_icon_other_last_click", 0L);
        }
        long current = System.currentTimeMillis();
        // abs makes a stored time in the future count by its distance too. The limit is 21,600,000
        // ms: five hours (18,000,000) is not expired, while anything beyond six hours is.
        long interval = Math.abs(current - lastClickTime);
        return interval > 21600000L;
    }

}
