/*
 * Picks the home-screen guide or promotional dialog to show: each showNextGuide call leads to at
 * most one of them, and showVipGuideVideo separately offers a VIP guide after a return from the
 * store. Decisions rest on the source type, the skip flag and flags kept in SharedPrefs. A source
 * type of 0 blocks every guide in showNextGuide. The outside-config path fetches a config, resets
 * the stored visit records when the config id changes, and shows an activities dialog, optionally
 * after 2000 ms through DelayedTask. Delayed dialogs check again that the activity is not
 * finishing.
 */
package com.qihoo.mm.camera.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.mm.camera.HomeActivity;
import com.qihoo.mm.camera.HomeDialogFragment;
import com.qihoo.mm.camera.applock.helper.AppLockHelper;
import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.camera.lockscreen.helper.DelayedTask;
import com.qihoo.mm.camera.lockscreen.helper.LockScreenHelper;
import com.qihoo.mm.camera.lockscreen.helper.LockScreenManager;
import com.qihoo.mm.camera.api.cache.OutsideConfigManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.gallery.GalleryGuideDialog;
import com.qihoo.mm.camera.ui.inside.HomeActivitiesDialog;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo.mm.camera.ui.vip.VipGuideDialog;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo.mm.camera.utils.TimeWindowUtils;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class HomeGuideController {

    private HomeActivity activity;
    /**
     * Blocks only the home dialog and outside-config branches; the gallery, lock screen and app
     * lock guides ignore it.
     */
    private boolean skipGuide;
    private int sourceType;
    /**
     * True exactly when sourceType is nonzero at construction; setSourceType changes only
     * sourceType, so this keeps its first value.
     */
    private boolean hasSource;

    public HomeGuideController(HomeActivity activity, boolean skipGuide, int sourceType) {
        this.activity = activity;
        this.skipGuide = skipGuide;
        this.sourceType = sourceType;
        if (sourceType != 0) {
            hasSource = true;
        } else {
            hasSource = false;
        }
    }

    /**
     * Priority order: gallery guide (shown once ever), lock screen, app lock, home dialog, then
     * outside config. Every branch requires hasSource.
     */
    public void showNextGuide() {
        if (!SharedPrefs.getBoolean(AppContextHolder.getContext(), "is_already_show_gallery_guide_dialog", false)
                && hasSource) {
            showGalleryGuide();
        } else {
            // Computed once and reused, so the lock screen check and the home dialog check see the
            // same answer.
            boolean canShowLockScreen = LockScreenManager.getInstance().canShow(activity);
            if (canShowLockScreen && hasSource) {
                showLockScreenGuide();
            } else if (AppLockHelper.shouldShowGuide() && hasSource) {
                showAppLockGuide();
            } else if (LockScreenHelper.shouldShowGuide(activity, canShowLockScreen)
                    && !skipGuide && hasSource) {
                showHomeDialog();
            } else if (!skipGuide && hasSource) {
                loadOutsideConfig(true);
            }
        }
    }

    private void showGalleryGuide() {
        // The flag is written before the dialog is shown, so the gallery guide is never offered
        // again, even if showing it fails.
        SharedPrefs.putBoolean(AppContextHolder.getContext(), "is_already_show_gallery_guide_dialog", true);
        StatsReporter.report(20117);
        new GalleryGuideDialog().show(activity.getFragmentManager(), "GalleryGuideDialogFragment");
    }

    public void loadOutsideConfig(final boolean isDelay) {
        OutsideConfigManager.getInstance().fetchConfig(new OutsideConfigManager.ConfigCallback() {
            @Override
            public void onConfig(OutsideConfig config) {
                // True only for a config with a non-empty id that differs from the stored one. The
                // stored default is "", so the first non-empty id counts as new.
                boolean isHasNewActivities = false;
                if (config != null && !TextUtils.isEmpty(config.id)) {
                    Context context = AppContextHolder.getContext();
                    String oldId = SharedPrefs.getString(context, "activities_id_record", "");
                    // A new id clears the entered flag and sets the last visit to 0, so the new
                    // activities are not held back by visits to older ones.
                    if (!oldId.equals(config.id)) {
                        isHasNewActivities = true;
                        SharedPrefs.putString(context, "activities_id_record", config.id);
                        SharedPrefs.putBoolean(context, "is_already_into_activities", false);
                        SharedPrefs.putLong(context, "activities_visit_last_time", 0L);
                    }
                }
                // Source type 4 skips the visit checks below; only showOutsideConfig's own
                // conditions apply.
                if (4 == sourceType) {
                    showOutsideConfig(config, isDelay);
                } else {
                    Context appContext = AppContextHolder.getContext();
                    boolean isAlreadyIntoActivities =
                            SharedPrefs.getBoolean(appContext, "is_already_into_activities", false);
                    boolean isWithinWindow = TimeWindowUtils.isWithinWindow(
                            SharedPrefs.getLong(appContext, "activities_visit_last_time", 0L),
                            System.currentTimeMillis());
                    // For other sources, a config that is not new is suppressed once the user has
                    // entered the activities or the last visit falls within the TimeWindowUtils
                    // window; a new id always goes on. A null config is never new and, if it is
                    // not suppressed here, is rejected by showOutsideConfig.
                    if ((isAlreadyIntoActivities && !isHasNewActivities) ||
                            (isWithinWindow && !isHasNewActivities)) {
                        return;
                    } else {
                        showOutsideConfig(config, isDelay);
                    }
                }
            }
        });
    }

    private void showOutsideConfig(OutsideConfig config, final boolean isDelay) {
        // Needs at least one of the two images and OutsideConfigManager.isActive to pass.
        // Otherwise nothing is shown and nothing is recorded.
        if (config != null && (!TextUtils.isEmpty(config.imga) || !TextUtils.isEmpty(config.imgb))
                && OutsideConfigManager.isActive(config)) {
            // With isDelay the dialog appears 2000 ms later, and showActivitiesDialog checks the
            // activity again at that point.
            if (isDelay) {
                final OutsideConfig finalConfig = config;
                DelayedTask.post(new Runnable() {
                    @Override
                    public void run() {
                        showActivitiesDialog(finalConfig);
                    }
                }, 2000L);
            } else {
                showActivitiesDialog(config);
            }
        }
    }

    private void showActivitiesDialog(OutsideConfig config) {
        if (activity != null && !activity.isFinishing()) {
            HomeActivitiesDialog fragment = new HomeActivitiesDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("outsideConfig", config);
            fragment.setArguments(bundle);
            StatsReporter.report(25020);
            // The show time is stored as the last visit, which is the value the time-window check
            // in loadOutsideConfig reads next time.
            SharedPrefs.putLong(AppContextHolder.getContext(), "activities_visit_last_time",
                    System.currentTimeMillis());
            fragment.show(activity.getFragmentManager(), "HomeActivitiesDialogFragment");
        }
    }

    private void showHomeDialog() {
        HomeDialogFragment fragment = new HomeDialogFragment();
        if (fragment.getDialog() != null && fragment.getDialog().isShowing()) {
            fragment.dismiss();
        } else {
            StatsReporter.report(20062);
            fragment.show(activity.getFragmentManager(), "HomeActivity");
        }
    }

    private void showAppLockGuide() {
        // Posted 2000 ms later; the activity may finish in the meantime, hence the check inside.
        DelayedTask.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    AppLockHelper.showGuide(activity);
                }
            }
        }, 2000L);
    }

    private void showLockScreenGuide() {
        DelayedTask.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    LockScreenManager.getInstance().show(activity);
                }
            }
        }, 2000L);
    }

    public void setSkipGuide(boolean skipGuide) {
        this.skipGuide = skipGuide;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Applies only to users who are not VIP and whose coins are below the VIP gold price. The
     * dialog needs the store-back flag and at least 172800000 ms (48 hours) since the last
     * recorded show.
     */
    public void showVipGuideVideo() {
        if (!VipUtil.isVip()) {
            if (SlotsPrefs.getAvailableCoins() >= VipUtil.getGoldPrice()) {
                // This early return leaves key_store_back_to_home set, unlike the path below.
                return;
            }
            if (SharedPrefs.getBoolean(activity, "key_store_back_to_home", false)) {
                long timestamp = SharedPrefs.getLong(activity, "key_home_guide_video_show", 0L);
                // Show at most once every two days
                if (DateUtils2.hasElapsed(timestamp, 172800000L)) {
                    VipGuideDialog vipGuideDialog = new VipGuideDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("gold_to_vip_counts", VipUtil.getGoldPrice());
                    vipGuideDialog.setArguments(bundle);
                    vipGuideDialog.show(activity.getFragmentManager(), "VipGuideVideoDialog");
                    StatsReporter.report(25034);
                    SharedPrefs.putLong(activity, "key_home_guide_video_show", System.currentTimeMillis());
                }
            }
            // The flag is cleared whether or not the dialog appeared, so each return from the
            // store gives at most one chance.
            SharedPrefs.putBoolean(activity, "key_store_back_to_home", false);
        }
    }
}
