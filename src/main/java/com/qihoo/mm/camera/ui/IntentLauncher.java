/*
 * Builds and fires the explicit intents that open the app's screens, so callers pass typed
 * arguments instead of knowing each target's extra keys. Most helpers create the intent through
 * newActivityIntent, which adds FLAG_ACTIVITY_NEW_TASK so any Context, not only an Activity, can
 * launch it. A few helpers build a plain Intent instead, and those stay in the caller's task.
 * Short overloads fill in default values and delegate to a fuller variant, for example
 * startStoreDetail through startStoreDetailFull. Large objects such as bitmaps and clone renderer
 * data are set on static holders before startActivity rather than put in the intent, and a few
 * helpers also report stats, throttle a dialog through SharedPrefs or schedule a delayed tip.
 */
package com.qihoo.mm.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.qihoo.adv.pushadv.PushAdvActivity;
import com.qihoo.mm.camera.AppEnterActivity;
import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoBean;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo.mm.camera.album.VideoViewActivity;
import com.qihoo.mm.camera.album.XcameraAlbumActivity;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.clone.CaptureView;
import com.qihoo.mm.camera.clone.CloneActivity;
import com.qihoo.mm.camera.clone.CloneFrameRenderer;
import com.qihoo.mm.camera.clone.FramesSelectActivity;
import com.qihoo.mm.camera.collage.TemplateWorkSpaceActivity;
import com.qihoo.mm.camera.collage.pick.photo.SelectPhotosActivity;
import com.qihoo.mm.camera.collage.pick.template.SelectTemplateActivity;
import com.qihoo.mm.camera.collage.result.SaveImageResultActivity;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.faceswap.SwapFaceActivity;
import com.qihoo.mm.camera.faceswap.SwapFaceEditActivity;
import com.qihoo.mm.camera.faceswap.SwapFaceEntryActivity;
import com.qihoo.mm.camera.faceswap.SwapFaceManagerActivity;
import com.qihoo.mm.camera.kt.ui.result.CaptureResultActivity;
import com.qihoo.mm.camera.kt.ui.result.CaptureSaveActivity;
import com.qihoo.mm.camera.lockscreen.ui.ChargingSettingActivity;
import com.qihoo.mm.camera.lockscreen.ui.SmartLockGuideDialogActivity;
import com.qihoo.mm.camera.lucky.LuckyActivity;
import com.qihoo.mm.camera.oldify.OldifyActivity;
import com.qihoo.mm.camera.oldify.OldifyEditActivity;
import com.qihoo.mm.camera.optimization.OptimizationBean;
import com.qihoo.mm.camera.optimization.view.OptimizationFloatView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.body.BeautySelectActivity;
import com.qihoo.mm.camera.ui.body.BodyBeautyActivity;
import com.qihoo.mm.camera.ui.body.SketchActivity;
import com.qihoo.mm.camera.ui.body.view.SketchType;
import com.qihoo.mm.camera.ui.challenge.ChallengeListActivity;
import com.qihoo.mm.camera.ui.challenge.ChallengePreviewActivity;
import com.qihoo.mm.camera.ui.challenge.ChallengeThemeActivity;
import com.qihoo.mm.camera.ui.crop.BitmapHolder;
import com.qihoo.mm.camera.ui.deletesticker.DeleteStickerActivity;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.ui.feedback.FeedbackListActivity;
import com.qihoo.mm.camera.ui.saveimg.SaveActivity;
import com.qihoo.mm.camera.ui.scanpicture.ScanPictureActivity;
import com.qihoo.mm.camera.ui.settings.SettingsActivity;
import com.qihoo.mm.camera.ui.slots.SlotsActivity;
import com.qihoo.mm.camera.ui.slots.SlotsSettingActivity;
import com.qihoo.mm.camera.ui.store.FilterActivity;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.ui.store.NewStoreActivity;
import com.qihoo.mm.camera.ui.store.RestoreActivity;
import com.qihoo.mm.camera.ui.store.StickersActivity;
import com.qihoo.mm.camera.ui.store.StoreDetailActivity;
import com.qihoo.mm.camera.ui.store.TemplateActivity;
import com.qihoo.mm.camera.ui.store.TemplateStoreDetailActivity;
import com.qihoo.mm.camera.ui.store.storemanage.StoreManageActivity;
import com.qihoo.mm.camera.ui.vip.VipActivity;
import com.qihoo.mm.camera.ui.vip.VipGuideDialogActivity;
import com.qihoo.mm.camera.ui.vip.VipSubscribeActivity;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.tips.TopTipManager;

import java.io.Serializable;
import java.util.Locale;

/**
 * Holds only static helpers and keeps no state of its own; the shared state it touches lives in
 * other classes' static fields and in SharedPrefs.
 */
public class IntentLauncher {


    /**
     * Relaunches the entry screen as the root of a fresh task. FLAG_ACTIVITY_CLEAR_TASK only takes
     * effect together with FLAG_ACTIVITY_NEW_TASK, which createAppEnterIntent already sets through
     * newActivityIntent, so the activities of the existing task are finished first.
     */
    public static void startAppEnterTask(Context context, int from) {
        Intent intent = createAppEnterIntent(context, from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the intent without starting it, so callers can add flags or hand it on. The origin
     * goes under the key "from", which differs from the "extra_from" and "extras_from" keys other
     * targets use.
     */
    public static Intent createAppEnterIntent(Context context, int from) {
        Intent intent = newActivityIntent(context, AppEnterActivity.class);
        intent.putExtra("from", from);
        return intent;
    }

    public static void startHome(Context context) {
        context.startActivity(newActivityIntent(context, HomeActivity.class));
    }

    /**
     * The origin is stored under "extra_from", not "from" as in createAppEnterIntent. Each key
     * must match what its target activity reads, so don't unify the keys here alone.
     */
    public static void startHomeWithFrom(Context context, int from) {
        Intent intent = newActivityIntent(context, HomeActivity.class);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    /**
     * Apply flow: the boolean marker plus the goods object go to the home screen. The same pair of
     * keys appears in every ...ForApply helper, and several of them also add the goods type.
     */
    public static void startHomeForApply(Activity activity, Goods goods) {
        Intent intent = newActivityIntent(activity, HomeActivity.class);
        intent.putExtra("bool_extra_from_apply", true);
        intent.putExtra("extra_apply_goods", goods);
        activity.startActivity(intent);
    }

    public static void startBeautySelect(Context context, String imagePath) {
        Intent intent = newActivityIntent(context, BeautySelectActivity.class);
        intent.putExtra("img_path", imagePath);
        context.startActivity(intent);
    }

    /**
     * The bitmap is parked in BitmapHolder rather than put in the intent, so nothing of the image
     * travels as an extra. It has to be set before startActivity for the handoff to be in place
     * when the screen opens.
     */
    public static void startBodyBeauty(Context context, Bitmap bitmap) {
        Intent intent = newActivityIntent(context, BodyBeautyActivity.class);
        BitmapHolder.setBitmap(bitmap);
        context.startActivity(intent);
    }

    /**
     * Uses the same BitmapHolder handoff as startBodyBeauty. Only the SketchType enum travels in
     * the intent, as a Serializable extra.
     */
    public static void startSketch(Context context, Bitmap bitmap, SketchType type) {
        Intent intent = newActivityIntent(context, SketchActivity.class);
        BitmapHolder.setBitmap(bitmap);
        intent.putExtra("sketch_type", type);
        context.startActivity(intent);
    }

    /**
     * fromType is an enum stored as a Serializable extra under "from_type". The image and filter
     * paths go under their own keys, which differ from the "extras_picture_path" and
     * "extras_filter_path" keys the capture screens use.
     */
    public static void startEdit(Context context, String imagePath, String filterPath, EditActivity.FromType fromType) {
        Intent intent = newActivityIntent(context, EditActivity.class);
        intent.setClass(context, EditActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("filter_path", filterPath);
        intent.putExtra("from_type", fromType);
        context.startActivity(intent);
    }


    /**
     * Combines the plain editor extras with the apply-flow extras and fixes from_type to Other, so
     * callers of this variant cannot choose the origin.
     */
    public static void startEditWithGoods(Context context, String imagePath, String filterPath, Goods goods, GoodsType type) {
        Intent intent = newActivityIntent(context, EditActivity.class);
        intent.setClass(context, EditActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("filter_path", filterPath);
        intent.putExtra("bool_extra_from_apply", true);
        intent.putExtra("extra_apply_goods", goods);
        intent.putExtra("extra_apply_goods_type", type);
        intent.putExtra("from_type", EditActivity.FromType.Other);
        context.startActivity(intent);
    }

    /** Brings the editor that opened the store back to the front. */
    public static void backToEditor(Context context) {
        // FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing EditActivity in the task to the front
        // instead of stacking a new one. If none exists, a new instance starts, and it receives no
        // image or filter extras.
        Intent intent = newActivityIntent(context, EditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Unlike startEditWithGoods, this sends no image path, filter path or from_type; it sends only
     * the three apply extras.
     */
    public static void startEditForApply(Context context, Goods goods, GoodsType type) {
        Intent intent = newActivityIntent(context, EditActivity.class);
        intent.putExtra("bool_extra_from_apply", true);
        intent.putExtra("extra_apply_goods", goods);
        intent.putExtra("extra_apply_goods_type", type);
        context.startActivity(intent);
    }

    /**
     * The capture result and capture save screens take the same two extras under identical keys,
     * so a single path pair can be passed to either one.
     */
    public static void startCaptureResult(Context context, String picturePath, String filterPath) {
        Intent intent = newActivityIntent(context, CaptureResultActivity.class);
        intent.putExtra("extras_picture_path", picturePath);
        intent.putExtra("extras_filter_path", filterPath);
        context.startActivity(intent);
    }

    public static void startCaptureSave(Context context, String picturePath, String filterPath) {
        Intent intent = newActivityIntent(context, CaptureSaveActivity.class);
        intent.putExtra("extras_picture_path", picturePath);
        intent.putExtra("extras_filter_path", filterPath);
        context.startActivity(intent);
    }

    /**
     * Uses 0 as the default origin, as startVipSubscribe and startFeedbackListDefault do;
     * startNewStore defaults to 1 instead.
     */
    public static void startVip(Context context) {
        startVipWithFrom(context, 0);
    }

    public static void startVipWithFrom(Context context, int from) {
        Intent intent = newActivityIntent(context, VipActivity.class);
        intent.putExtra("extras_from", from);
        context.startActivity(intent);
    }

    public static void startVipSubscribe(Context context, boolean ifRenew) {
        startVipSubscribeWithFrom(context, ifRenew, 0);
    }

    /**
     * ifRenew is passed through unchanged under "if_renew", next to the origin under
     * "extras_from".
     */
    public static void startVipSubscribeWithFrom(Context context, boolean ifRenew, int from) {
        Intent intent = newActivityIntent(context, VipSubscribeActivity.class);
        intent.putExtra("if_renew", ifRenew);
        intent.putExtra("extras_from", from);
        context.startActivity(intent);
    }

    public static void startSettings(Context context) {
        context.startActivity(newActivityIntent(context, SettingsActivity.class));
    }

    public static void startFeedbackList(Context context, int from) {
        Intent intent = newActivityIntent(context, FeedbackListActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void startFeedbackListDefault(Context context) {
        startFeedbackList(context, 0);
    }

    /**
     * Opens the app's store listing through a market details URI, pinned with setPackage to the
     * store app so that no other handler is offered. When needTopToast is true, a top tip is
     * posted to show 3000 ms later. Any exception, such as no activity handling the intent when
     * the store app is absent, is caught and ignored, and in that case no tip is scheduled.
     */
    public static void rateApp(final Context context, boolean needTopToast) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "market://details?id=%s", "pola.cam.video.android")));
            // rateIntent is built directly rather than through newActivityIntent, so
            // FLAG_ACTIVITY_NEW_TASK is added here to allow launching from a non-Activity context.
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rateIntent.setPackage("com.android.vending");
            context.startActivity(rateIntent);

            if (needTopToast) {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the main thread. Otherwise the constructor throws, and
                // the catch below swallows the exception after the store has already opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 3000 ms after posting, on the Handler's Looper, whether or not the
                        // calling screen is still showing by then.
                        TopTipManager.getInstance().setTip(context, R.string.rate_this_app, R.string.rate_tip);
                        TopTipManager.getInstance().show(context.getApplicationContext());
                    }
                }, 3000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The origin is a PhotoFromType enum under "keyFromWhichPage", the same key startPhotos and
     * its variants use.
     */
    public static void startXcameraAlbum(Context context, PhotoFromType from) {
        Intent intent = newActivityIntent(context, XcameraAlbumActivity.class);
        intent.putExtra("keyFromWhichPage", from);
        context.startActivity(intent);
    }

    public static void startXcameraAlbumForApply(Context context, Goods goods, GoodsType type) {
        Intent intent = newActivityIntent(context, XcameraAlbumActivity.class);
        intent.putExtra("bool_extra_from_apply", true);
        intent.putExtra("extra_apply_goods", goods);
        intent.putExtra("extra_apply_goods_type", type);
        context.startActivity(intent);
    }

    /**
     * externalCall marks a launch made on behalf of another app and is stored under
     * "keyFromOtherApp".
     */
    public static void startPhotos(Context context, boolean externalCall, PhotoFromType from) {
        Intent intent = newActivityIntent(context, PhotosActivity.class);
        intent.putExtra("keyFromOtherApp", externalCall);
        intent.putExtra("keyFromWhichPage", from);
        context.startActivity(intent);
    }

    /**
     * Same as startPhotos plus the face-swap entity id and path. These use the same keys as
     * startSwapFace and startSwapFaceEdit, so the values can be passed along unchanged.
     */
    public static void startPhotosForFaceSwap(Context context, boolean externalCall, PhotoFromType from, String faceSwapEntityId, String faceSwapEntityPath) {
        Intent intent = newActivityIntent(context, PhotosActivity.class);
        intent.putExtra("keyFromOtherApp", externalCall);
        intent.putExtra("keyFromWhichPage", from);
        intent.putExtra("extras_face_swap_entity_path", faceSwapEntityPath);
        intent.putExtra("extras_face_swap_entity_id", faceSwapEntityId);
        context.startActivity(intent);
    }

    public static void startPhotosForApply(Context context, Goods goods, GoodsType type) {
        Intent intent = newActivityIntent(context, PhotosActivity.class);
        intent.putExtra("bool_extra_from_apply", true);
        intent.putExtra("extra_apply_goods", goods);
        intent.putExtra("extra_apply_goods_type", type);
        context.startActivity(intent);
    }

    /**
     * Preconditions are checked before anything starts. More than 9 paths throws a
     * RuntimeException, and a focusIndex equal to or beyond the array length throws
     * IndexOutOfBoundsException; for example, 3 paths accept focusIndex 2 but throw on 3. A null
     * array fails with NullPointerException when its length is read. The intent has no
     * FLAG_ACTIVITY_NEW_TASK, so the picker stays in the caller's task and its result can come
     * back to the caller under requestCode.
     */
    public static void startSelectPhotosForResult(Activity activity, int requestCode, String[] imagePaths,
                                                  int focusIndex) {
        if (imagePaths.length > 9) {
            throw new RuntimeException("最多9张");
        }

        if (focusIndex >= imagePaths.length) {
            throw new IndexOutOfBoundsException("focusIndex < imagePaths.length");
        }

        Intent intent = new Intent(activity, SelectPhotosActivity.class);
        intent.putExtra("target_photos", imagePaths);
        intent.putExtra("focus_index", focusIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null template is rejected with a RuntimeException before any report or launch. The stat
     * 30001 is sent before the screen opens, with templateId and imageSize joined by a bar: id
     * "a7" and size 4 give "a7|4". The %d specifier needs imageSize to be an integer type, or
     * String.format throws. The plain Intent has no FLAG_ACTIVITY_NEW_TASK, so the screen opens in
     * the caller's task.
     */
    public static void startSelectPhotosForTemplate(Context context, Template template) {
        if (template == null) {
            throw new RuntimeException("template not null");
        }
        StatsReporter.report(30001,
                String.format("%s|%d", template.templateId, template.imageSize), "");
        Intent intent = new Intent(context, SelectPhotosActivity.class);
        // The cast makes putExtra(String, Parcelable) the overload chosen, so the template is
        // parcelled rather than passed any other way.
        intent.putExtra("photos_template", (Parcelable) template);
        context.startActivity(intent);
    }

    /**
     * The bitmap goes into the static SaveImageResultActivity.sourceBitmap before startActivity,
     * while the path, save type and both booleans go in the intent. Because the field is static,
     * each call replaces the bitmap left there by the previous call.
     */
    public static void startSaveImageResult(Context context, boolean needBackHome, Bitmap bitmap,
                                            boolean isSaveRecyclerBmp, String imagePath,
                                            SaveImageType saveImageType) {
        Intent intent = newActivityIntent(context, SaveImageResultActivity.class);
        intent.putExtra("save_image_path", imagePath);
        intent.putExtra("save_type", saveImageType);
        intent.putExtra("save_recycler_bmp", isSaveRecyclerBmp);
        intent.putExtra("extra_need_back_home", needBackHome);
        SaveImageResultActivity.sourceBitmap = bitmap;
        context.startActivity(intent);
    }

    /**
     * The origin goes under "skip_from_page" rather than one of the "from" keys the other helpers
     * use.
     */
    public static void startVideoView(Context context, String videoPath, int from) {
        Intent intent = newActivityIntent(context, VideoViewActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("skip_from_page", from);
        context.startActivity(intent);
    }

    /**
     * The default origin here is 1, unlike the 0 used by the VIP and feedback defaults.
     */
    public static void startNewStore(Context context) {
        startNewStoreWithFrom(context, 1);
    }

    public static void startNewStoreWithFrom(Context context, int from) {
        // Builds the intent directly and uses setFlags, which replaces all flags. On a fresh
        // Intent the result equals the addFlags call in newActivityIntent.
        Intent intent = new Intent(context, NewStoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extras_from", from);
        context.startActivity(intent);
    }

    public static void startFilter(Context context) {
        startFilterFromHome(context, false);
    }

    public static void startFilterFromHome(Context context, boolean fromHome) {
        Intent intent = newActivityIntent(context, FilterActivity.class);
        intent.putExtra("bool_extra_from_store_home", fromHome);
        context.startActivity(intent);
    }

    /**
     * sourceId is a String even though it is stored under "bool_extra_source_id". The sticker and
     * template variants use the same key with the same type.
     */
    public static void startFilterWithSource(Context context, boolean fromHome, boolean fromSourceActivities, String sourceId) {
        Intent intent = newActivityIntent(context, FilterActivity.class);
        intent.putExtra("bool_extra_from_store_home", fromHome);
        intent.putExtra("bool_extra_from_source_activities", fromSourceActivities);
        intent.putExtra("bool_extra_source_id", sourceId);
        context.startActivity(intent);
    }

    /**
     * Both flags default to false.
     */
    public static void startStickers(Context context) {
        startStickersFromHome(context, false, false);
    }

    public static void startStickersFromHome(Context context, boolean fromHome, boolean isFromHomeBanner) {
        Intent intent = newActivityIntent(context, StickersActivity.class);
        intent.putExtra("bool_extra_from_store_home", fromHome);
        intent.putExtra("bool_extra_from_home_banner", isFromHomeBanner);
        context.startActivity(intent);
    }

    /**
     * Extends startStickersFromHome with the source-activities flag and sourceId.
     */
    public static void startStickersWithSource(Context context, boolean fromHome, boolean isFromHomeBanner, boolean fromSourceActivities, String sourceId) {
        Intent intent = newActivityIntent(context, StickersActivity.class);
        intent.putExtra("bool_extra_from_store_home", fromHome);
        intent.putExtra("bool_extra_from_home_banner", isFromHomeBanner);
        intent.putExtra("bool_extra_from_source_activities", fromSourceActivities);
        intent.putExtra("bool_extra_source_id", sourceId);
        context.startActivity(intent);
    }


    /**
     * A chain of overloads: each one adds a single argument with false as its default and calls
     * the next, ending in startStoreDetailFull. So startStoreDetail(c, d, t) equals
     * startStoreDetailFull(c, d, t, false, false, false).
     */
    public static <D extends Serializable> void startStoreDetail(Context context, D data, GoodsType goodsType) {
        startStoreDetailFromHome(context, data, goodsType, false);
    }

    public static <D extends Serializable> void startStoreDetailFromHome(Context context, D data, GoodsType goodsType,
                                                                         boolean fromHome) {
        startStoreDetailFromSource(context, data, goodsType, fromHome, false);
    }

    public static <D extends Serializable> void startStoreDetailFromSource(Context context, D data, GoodsType goodsType,
                                                                           boolean fromHome, boolean fromSourceActivities) {
        startStoreDetailFull(context, data, goodsType, fromHome, fromSourceActivities, false);
    }

    /**
     * data is stored as a Serializable extra, and the goods type as its enum name string rather
     * than the enum itself. A null goodsType throws NullPointerException at name() before anything
     * starts.
     */
    public static <D extends Serializable> void startStoreDetailFull(Context context, D data, GoodsType goodsType,
                                                                     boolean fromHome, boolean fromSourceActivities,
                                                                     boolean fromPromotion) {
        Intent intent = newActivityIntent(context, StoreDetailActivity.class);
        intent.putExtra("goods_info", data);
        intent.putExtra("goods_type", goodsType.name());
        intent.putExtra("bool_extra_from_store_home", fromHome);
        intent.putExtra("bool_extra_from_source_activities", fromSourceActivities);
        intent.putExtra("bool_extra_from_promotion", fromPromotion);
        context.startActivity(intent);
    }

    /**
     * The stat 30000 is reported after startActivity returns; the apply variant reports the same
     * stat.
     */
    public static void startSelectTemplate(Context context) {
        context.startActivity(newActivityIntent(context, SelectTemplateActivity.class));
        StatsReporter.report(30000);
    }

    public static void startSelectTemplateForApply(Context context, Goods goods) {
        Intent intent = newActivityIntent(context, SelectTemplateActivity.class);
        intent.putExtra("bool_extra_from_apply", true);
        intent.putExtra("extra_apply_goods", goods);
        context.startActivity(intent);
        StatsReporter.report(30000);
    }

    /**
     * Casts to Parcelable for the same overload choice as in startSelectPhotosForTemplate, but the
     * key here is "TEMPLATE_EXTRA".
     */
    public static void startTemplateWorkSpace(Context context, Template template) {
        Intent intent = newActivityIntent(context, TemplateWorkSpaceActivity.class);
        intent.putExtra("TEMPLATE_EXTRA", (Parcelable) template);
        context.startActivity(intent);
    }

    public static void startTemplateWorkSpaceForApply(Context context, Goods goods) {
        Intent intent = newActivityIntent(context, TemplateWorkSpaceActivity.class);
        intent.putExtra("bool_extra_from_apply", true);
        intent.putExtra("extra_apply_goods", goods);
        context.startActivity(intent);
    }

    /**
     * Passes fromHome as false. The FromSource variant below builds its own intent rather than
     * delegating, and it adds the source-activities flag.
     */
    public static void startTemplateStoreDetail(Context context, Goods goods, int position) {
        startTemplateStoreDetailFromHome(context, goods, position, false);
    }

    public static void startTemplateStoreDetailFromHome(Context context, Goods goods, int position, boolean fromHome) {
        Intent intent = newActivityIntent(context, TemplateStoreDetailActivity.class);
        intent.putExtra("template_detail_data_key", goods);
        intent.putExtra("template_position_key", position);
        intent.putExtra("bool_extra_from_store_home", fromHome);
        context.startActivity(intent);
    }

    public static void startTemplateStoreDetailFromSource(Context context, Goods goods, int position, boolean fromHome, boolean fromSourceActivities) {
        Intent intent = newActivityIntent(context, TemplateStoreDetailActivity.class);
        intent.putExtra("template_detail_data_key", goods);
        intent.putExtra("template_position_key", position);
        intent.putExtra("bool_extra_from_store_home", fromHome);
        intent.putExtra("bool_extra_from_source_activities", fromSourceActivities);
        context.startActivity(intent);
    }

    public static void startTemplates(Context context) {
        startTemplateFromHome(context, false);
    }

    public static void startTemplateFromHome(Context context, boolean fromHome) {
        Intent intent = newActivityIntent(context, TemplateActivity.class);
        intent.putExtra("bool_extra_from_store_home", fromHome);
        context.startActivity(intent);
    }

    public static void startTemplateWithSource(Context context, boolean fromHome, boolean fromSourceActivities, String sourceId) {
        Intent intent = newActivityIntent(context, TemplateActivity.class);
        intent.putExtra("bool_extra_from_store_home", fromHome);
        intent.putExtra("bool_extra_from_source_activities", fromSourceActivities);
        intent.putExtra("bool_extra_source_id", sourceId);
        context.startActivity(intent);
    }

    public static void startRestore(Context context) {
        context.startActivity(newActivityIntent(context, RestoreActivity.class));
    }

    public static void startStoreManage(Context context) {
        context.startActivity(newActivityIntent(context, StoreManageActivity.class));
    }

    /**
     * type is an int passed through unchanged under "type".
     */
    public static void startLucky(Context context, int type) {
        Intent intent = newActivityIntent(context, LuckyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    // Shows the VIP guide at most once every two days for goods that must be bought.
    public static void showVipGuideDialog(Context context, Goods goods) {
        // Returns without doing anything for null goods, VIP users, or goods whose
        // needPurchaseByGp is false; only after these checks are the clock and the stored time
        // read.
        if (goods == null || VipUtil.isVip() || !goods.needPurchaseByGp()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // With no stored value, the lookup yields the default 0L.
        long lastShowTime = SharedPrefs.getLong(context, "key_last_show_vip_guide_dialog", 0L);
        // 172800000 ms is 48 × 3,600,000 ms, that is 48 hours.
        if (DateUtils2.hasElapsed(lastShowTime, 172800000L)) {
            context.startActivity(newActivityIntent(context, VipGuideDialogActivity.class));
            // The time is written only after the dialog is started, so a check that fails never
            // moves the window forward. The value saved is the time read before the check.
            SharedPrefs.putLong(context, "key_last_show_vip_guide_dialog", currentTime);
        }
    }

    public static void startSmartLockGuide(Context context) {
        context.startActivity(newActivityIntent(context, SmartLockGuideDialogActivity.class));
    }

    public static void startChargingSettings(Context context) {
        context.startActivity(newActivityIntent(context, ChargingSettingActivity.class));
    }

    public static void startClone(Context context, int from) {
        Intent intent = newActivityIntent(context, CloneActivity.class);
        intent.putExtra("extras_from", from);
        context.startActivity(intent);
    }

    /**
     * Defaults the mode to CaptureView.Mode.CAPTURE.
     */
    public static void startSave(Context context, CloneFrameRenderer data, int imageCount) {
        startSaveWithMode(context, data, imageCount, CaptureView.Mode.CAPTURE);
    }

    /**
     * The renderer goes into the static SaveActivity.cloneData before launching rather than into
     * the intent, so only the image count and the mode travel as extras. The mode is stored under
     * "keyFrom", and each call replaces the previous renderer.
     */
    public static void startSaveWithMode(Context context, CloneFrameRenderer data, int imageCount, CaptureView.Mode mode) {
        Intent intent = newActivityIntent(context, SaveActivity.class);
        intent.putExtra("keyImageCount", imageCount);
        intent.putExtra("keyFrom", mode);
        SaveActivity.cloneData = data;
        context.startActivity(intent);
    }

    public static void startPushAdv(Context context, int type, int adType) {
        Intent intent = newActivityIntent(context, PushAdvActivity.class);
        intent.putExtra("push_adv_type", type);
        intent.putExtra("push_adv_ad_type", adType);
        context.startActivity(intent);
    }

    /**
     * Passes the preview size, the front-camera flag and the camera rotation degree as separate
     * primitive extras.
     */
    public static void startFramesSelect(Context context, int previewWidth, int previewHeight, boolean useFront, int cameraDegree) {
        Intent intent = newActivityIntent(context, FramesSelectActivity.class);
        intent.putExtra("extra_preview_width", previewWidth);
        intent.putExtra("extra_preview_height", previewHeight);
        intent.putExtra("extra_is_camera_front", useFront);
        intent.putExtra("extra_camera_degree", cameraDegree);
        context.startActivity(intent);
    }

    public static void startSlots(Context context, int from) {
        Intent intent = newActivityIntent(context, SlotsActivity.class);
        intent.putExtra("extras_from", from);
        context.startActivity(intent);
    }

    public static void startSlotsSetting(Context context) {
        Intent intent = newActivityIntent(context, SlotsSettingActivity.class);
        context.startActivity(intent);
    }

    public static void startOldify(Context context, int from) {
        Intent intent = newActivityIntent(context, OldifyActivity.class);
        intent.putExtra("extras_from", from);
        context.startActivity(intent);
    }

    /**
     * The picture path goes under "extras_picture_path", the same key the capture screens and
     * startSwapFaceEdit use.
     */
    public static void startOldifyEdit(Context context, int from, String picturePath) {
        Intent intent = newActivityIntent(context, OldifyEditActivity.class);
        intent.putExtra("extras_from", from);
        intent.putExtra("extras_picture_path", picturePath);
        context.startActivity(intent);
    }

    /**
     * The shared factory for most helpers. FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context,
     * such as the application or a service, start the activity. When the Context is an Activity,
     * the flag can place the target in another task, depending on the target's task affinity.
     */
    public static Intent newActivityIntent(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Resets the finish flag in SharedPrefs before the float view is built, then hands the bean to
     * the view and asks it to show itself through postShow.
     */
    public static void showOptimization(Context context, OptimizationBean bean) {
        SharedPrefs.putBoolean(context, "key_optimization_has_finish", false);
        OptimizationFloatView float_view = new OptimizationFloatView(context);
        float_view.setData(bean);
        float_view.postShow();
    }

    /**
     * A plain Intent without FLAG_ACTIVITY_NEW_TASK, so on most Android versions the context must
     * be an Activity. isFromApply goes under "bool_extra_from_apply" and usedApply under
     * "from_apply"; these are two separate flags.
     */
    public static void startScanPicture(Context context, PhotoBean photoBean, boolean isFromApply, Goods goods, GoodsType goodsType, EditActivity.FromType fromType, boolean usedApply) {
        Intent intent_scan_pic = new Intent(context, ScanPictureActivity.class);
        intent_scan_pic.putExtra("photoBean", photoBean);

        intent_scan_pic.putExtra("bool_extra_from_apply", isFromApply);
        intent_scan_pic.putExtra("extra_apply_goods", goods);
        intent_scan_pic.putExtra("extra_apply_goods_type", goodsType);
        intent_scan_pic.putExtra("from_type", fromType);
        intent_scan_pic.putExtra("from_apply", usedApply);
        context.startActivity(intent_scan_pic);
    }

    /**
     * Same as startScanPicture but without the apply extras, so the receiving screen gets no goods
     * and no goods type.
     */
    public static void startScanPictureFromType(Context context, PhotoBean photoBean, EditActivity.FromType fromType, boolean usedApply) {
        Intent intent_scan_pic = new Intent(context, ScanPictureActivity.class);
        intent_scan_pic.putExtra("photoBean", photoBean);
        intent_scan_pic.putExtra("from_type", fromType);
        intent_scan_pic.putExtra("from_apply", usedApply);
        context.startActivity(intent_scan_pic);
    }

    /**
     * Builds an implicit intent for the given action and does not start it. The bundle is attached
     * under "extras_bundle" only when it is non-null and non-empty, so the key is missing for both
     * null and empty input. setFlags replaces any earlier flags, and NEW_TASK combined with
     * MULTIPLE_TASK makes each launch open a new task instead of reusing an existing one.
     */
    public static Intent createBundleIntent(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null && extras.size() > 0) {
            intent.putExtra(
                    "extras_bundle",
                    extras);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return intent;
    }

    public static void startDeleteSticker(Context context) {
        context.startActivity(newActivityIntent(context, DeleteStickerActivity.class));
    }

    /**
     * All four values are strings, including likeNum. They are put in a different order from the
     * arguments, which has no effect because extras are looked up by key.
     */
    public static void startChallengePreview(Context context, String imageName, String imageUrl, String placeholderUrl, String likeNum) {
        Intent intent = newActivityIntent(context, ChallengePreviewActivity.class);
        intent.putExtra("extra_img_name", imageName);
        intent.putExtra("extra_img_url", imageUrl);
        intent.putExtra("extra_like_num", likeNum);
        intent.putExtra("extra_placeholder_url", placeholderUrl);
        context.startActivity(intent);
    }

    /**
     * A plain Intent without FLAG_ACTIVITY_NEW_TASK, unlike most helpers, so it opens in the
     * caller's task. The participant count people is passed as a string.
     */
    public static void startChallengeTheme(Context context, int fromFunction, String people, String id, String name) {
        Intent intent = new Intent(context, ChallengeThemeActivity.class);
        intent.putExtra("challenge_theme_function", fromFunction);
        intent.putExtra("challenge_theme_people_num", people);
        intent.putExtra("challenge_theme_id", id);
        intent.putExtra("challenge_theme_name", name);
        context.startActivity(intent);
    }

    /**
     * Also a plain Intent with no flags, so the context must be able to start an activity without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startChallengeList(Context context) {
        context.startActivity(new Intent(context, ChallengeListActivity.class));
    }

    public static void startSwapFace(Context context, String entityId, String entityPath) {
        Intent intent = newActivityIntent(context, SwapFaceActivity.class);
        intent.putExtra("extras_face_swap_entity_id", entityId);
        intent.putExtra("extras_face_swap_entity_path", entityPath);
        context.startActivity(intent);
    }

    public static void startSwapFaceManager(Context context) {
        context.startActivity(newActivityIntent(context, SwapFaceManagerActivity.class));
    }

    /**
     * The origin goes last under "extras_from", alongside the picture path and the face-swap
     * entity id and path, which use the same keys as startSwapFace.
     */
    public static void startSwapFaceEdit(Context context, int from, String picturePath, String entityId, String entityPath) {
        Intent intent = newActivityIntent(context, SwapFaceEditActivity.class);
        intent.putExtra("extras_picture_path", picturePath);
        intent.putExtra("extras_face_swap_entity_id", entityId);
        intent.putExtra("extras_face_swap_entity_path", entityPath);
        intent.putExtra("extras_from", from);
        context.startActivity(intent);
    }

    public static void startSwapFaceEntry(Context context) {
        context.startActivity(newActivityIntent(context, SwapFaceEntryActivity.class));
    }
}
