/*
 * Decides whether to push an ad, starts loading it, and after a delay shows it either as a
 * notification or through IntentLauncher. startPushAdv is the entry point: it tries an
 * optimization card, then checks VIP status and isPushAllowed. If those allow it, it stamps the
 * request time, starts loading the enabled ad kinds and schedules requestAdv on a single-thread
 * scheduler. requestAdv picks one loaded ad, stores it in advData for PushAdvActivity to read
 * through getAdvData, and records the open time that later isPushAllowed calls compare against.
 * adType is written by startPushAdv and read again by requestAdv; destroy cancels the pending task
 * and releases the held ad.
 */
package com.qihoo.adv.pushadv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.seltarix.lockscreen.util.ContextServices;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.mm.camera.applock.helper.AppLockScanner;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.notify.NotifyUtils;
import com.qihoo.mm.camera.optimization.OptimizationCardHelper;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 推送广告管理（通知栏与弹框）
 */

public class PushAdvManager {
    private static final Object LOCK = new Object();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance,
     * while LOCK serializes the first creation.
     */
    private static volatile PushAdvManager instance;
    /**
     * Created lazily by startPushAdv and reused after that; destroy shuts it down and sets it to
     * null, so the next start creates a new one.
     */
    private ScheduledExecutorService scheduler;
    /**
     * The ad last chosen by requestAdv; PushAdvActivity reads it after launch.
     */
    private AdvData advData = null;
    /**
     * Dialog ad kind read from cloud config (default 2) when the dialog is enabled: 1 selects id
     * 352, anything else id 521. It is also passed to IntentLauncher.startPushAdv.
     */
    private int adType = 0;

    private PushAdvManager() {
    }

    public static PushAdvManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PushAdvManager();
                }
            }
        }

        return instance;
    }

    /**
     * 通知栏带图标
     */
    private void showNotification(final AdvData advData, final Context context, final
    Bitmap icon) {
        //图片
        String imageUrl = advData.creatives;
        // The large image is loaded at the pixel size of 344x170 dp, and only when it arrives is
        // the notification posted with the given icon and that image. If loading fails, no
        // notification appears.
        int imageWidth = ScreenUtil.dpToPx(context, 344);
        int imageHeight = ScreenUtil.dpToPx(context, 170);
        Glide.with(context).load(imageUrl).asBitmap().listener(
                new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<Bitmap> target,
                                     boolean isFirstResource) {
                        // Returning false keeps Glide's normal failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model,
                                     Target<Bitmap> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        // The notification uses title, des and btnName with both bitmaps;
                        // returning false still lets Glide deliver the bitmap to the sized target.
                        if (resource != null) {
                            NotifyCenter.getInstance().show(advData.title,
                                    advData.des, advData.btnName, icon, resource);
                        }
                        return false;
                    }
                }).into(imageWidth, imageHeight);
    }

    private boolean isPushAllowed() {
        // The checks run in a chain, and the first one that fails leaves bOK false. With default
        // config, the enable flag must be 1, the network must be connected and the hour must pass
        // NotifyUtils.isInHourRange with 9 and 24. It also needs at least 7,200,000 ms (2 h) since
        // the last request, 72 h since install and 3 h since the last open.
        boolean bOK = true;
        Context mContext = AppContextHolder.getContext();
        //开关
        int iPushEnable = CloudConfigManager.getIntConfig("push_adv", "key_push_adv_enable", 0);
        if (iPushEnable != 1) {
            bOK = false;
        } else if (bOK && !ContextServices.isNetworkConnected(mContext)) {//网络
            bOK = false;
        } else if (bOK && !NotifyUtils.isInHourRange(System.currentTimeMillis(), 9, 24)) {
            //9:00-24:00
            bOK = false;
        } else {
            //距离上次请求时间
            long lastRequestTime = SharedPrefs.getLong(mContext,
                    "sp_push_adv_distance_last_request", 0L);
            // A missing timestamp reads as 0, so the first run passes this gap. For example, a
            // request 1 h ago gives 3,600,000 < 7,200,000 and blocks the push.
            if (System.currentTimeMillis() - lastRequestTime< 7200000L) {
                bOK = false;
            } else {
                //第一次安装距离现在时间
                int diff = CloudConfigManager.getIntConfig("push_adv",
                        "key_push_adv_distance_last_install", 72);
                long installTime = SharedPrefs.getLong(mContext,
                        "key_new_user_install_time", 0L);
                // The config value is in hours and is converted to milliseconds: 72 * 60 * 60 *
                // 1000 = 259,200,000, which is three days after the stored install time.
                if (System.currentTimeMillis() - installTime < diff * 60 * 60 * 1000) {
                    bOK = false;
                } else {
                    //上次打开时间
                    diff = CloudConfigManager.getIntConfig("push_adv",
                            "key_push_adv_distance_last_open", 3);
                    long lastOpenTime = SharedPrefs.getLong(mContext,
                            "sp_push_adv_distance_last_open_time", 0L);
                    // requestAdv writes this open time whenever it picks an ad, so with the
                    // default of 3 h, pushes are at least 3 h apart from the last picked one.
                    if (System.currentTimeMillis() - lastOpenTime < diff * 60 * 60 * 1000) {
                        bOK = false;
                    }
                }
            }
        }

        return bOK;
    }

    /**
     * 根据开关取已加载的广告并展示
     */
    public void requestAdv(final int bDialog, final int bNotify) {
        final Context context = AppContextHolder.getContext();

        // Only kinds whose flag equals 1 are fetched; a disabled kind stays null and the selection
        // below skips it.
        ArrayList<AdvData> listNotify = null;
        if (bNotify == 1) {
            listNotify = new ArrayList<>();
            AdvDataHelper.getInstance().getAdvData(351, listNotify);
        }
        List<AdvData> listDialog = null;
        if (bDialog == 1) {
            listDialog = new ArrayList<>();
            int dialogMid = 0;
            // For adType 1, the dialog ad comes from id 352 through the list-filling call.
            // Otherwise id 521 is fetched by the call that returns a list, which replaces the one
            // created above.
            if (adType == 1) {
                dialogMid = 352;
            } else {
                dialogMid = 521;
            }

            if (adType == 1) {
                AdvDataHelper.getInstance().getAdvData(dialogMid, listDialog);
            } else {
                listDialog = AdvDataHelper.getInstance().getAdvData(AppContextHolder
                        .getContext(), dialogMid);
            }
        }

        //两种都有时随机选择一种
        AdvData advData = null;
        int iType = 0;
        if (listNotify != null && listNotify.size()>0 && listDialog != null && listDialog.size
                ()>0) {
            // When both kinds have ads, Math.random() above 0.5 picks the notification (iType 2)
            // and anything else picks the dialog (iType 1); only the first ad of each list is
            // considered.
            if (Math.random() > 0.5) {
                advData = listNotify.get(0);
                iType = 2;
            } else {
                advData = listDialog.get(0);
                iType = 1;
            }
        } else if (listNotify != null && listNotify.size()>0) {
            advData = listNotify.get(0);
            iType = 2;
        } else if (listDialog != null && listDialog.size()>0) {
            advData = listDialog.get(0);
            iType = 1;
        }

        // With no ad in either list, nothing is shown and neither advData nor the open timestamp
        // changes.
        if (advData != null) {
            // Stored before dispatch so that the page started below can find it through
            // getAdvData.
            setAdvData(advData);
            final AdvData advData2 = advData;

            if (iType == 2) {//通知栏
                final String url = advData.icon;
                ScreenUtil.dpToPx(context, 50);
                // When called from the scheduled task, this runs on the scheduler thread, so the
                // Glide load is posted to a handler on the main looper.
                Handler handler2 = new Handler(Looper.getMainLooper());
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context)
                                .load(url)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super
                                                          Bitmap> transition) {
                                        if (resource != null) {
                                            // The icon bitmap is loaded first. On Lollipop and
                                            // later, showNotification then loads the large image
                                            // and shows both; older versions post the notification
                                            // with the icon only.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                showNotification(advData2, context,
                                                        resource);
                                            } else {
                                                NotifyCenter.getInstance().show
                                                        (advData2.title, advData2.des,
                                                                advData2.btnName, resource);
                                            }
                                        }
                                    }
                                });
                    }
                });

            } else {
                // Dialog path: passes 1 and the current adType to IntentLauncher.startPushAdv.
                IntentLauncher.startPushAdv(context, 1, adType);
            }
            //保存最后打开时间
            SharedPrefs.putLong(context, "sp_push_adv_distance_last_open_time", System
                    .currentTimeMillis());
        }
    }

    public void setAdvData(AdvData advData) {
        this.advData = advData;
    }

    /**
     * 入口显示
     */
    public void startPushAdv() {
        // Unless config sets the avoid flag, a shown optimization card takes this slot. Only the
        // request time is stamped, so the next ad push waits out the 2 h gap.
        int bAvoid = CloudConfigManager.getIntConfig("push_adv", "key_push_adv_avoid_optimize_ad", 0);
        if (bAvoid == 0 && OptimizationCardHelper.tryShowCard(false)) {
            SharedPrefs.putLong(AppContextHolder.getContext(),
                    "sp_push_adv_distance_last_request", System.currentTimeMillis());
        } else if (VipUtil.isVip()) {
            AppLockScanner.launchOutAppScan();
        } else if (!isPushAllowed()) {//控制频率
            AppLockScanner.launchOutAppScan();
        } else {
            //保存最后请求时间
            SharedPrefs.putLong(AppContextHolder.getContext(),
                    "sp_push_adv_distance_last_request", System.currentTimeMillis());

            // The request time was stamped before any ad is requested, so the 2 h gap applies even
            // if nothing loads.
            final int bNotify = CloudConfigManager.getIntConfig("push_adv", "key_push_adv_type_notify", 0);

            final int bDialog = CloudConfigManager.getIntConfig("push_adv", "key_push_adv_type_dialog", 0);

            //请求
            if (1 == bNotify) {
                // Loading starts now, and requestAdv reads these ids after the configured wait.
                AdvDataHelper.getInstance().beginRequestAdvGroup(351);
            }
            if (1 == bDialog) {
                //加载的广告类型
                adType = CloudConfigManager.getIntConfig("push_adv",
                        "key_push_adv_type_dialog_ad_type", 2);
                // This is the same id choice that requestAdv makes: 352 for adType 1 and 521
                // otherwise.
                int sid =adType == 1 ? 352 : 521;
                AdvDataHelper.getInstance().beginRequestAdvGroup(sid);
            }
            if (scheduler == null) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
            }
            // The wait is in seconds from config, default 7, so the task runs 7,000 ms later.
            long iDelay = CloudConfigManager.getIntConfig("push_adv",
                    "key_push_adv_type_wait_time", 7);

            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // The flags are captured as finals; if both are off, the task does nothing.
                    if (1 == bNotify || 1 == bDialog) {
                        requestAdv(bDialog, bNotify);
                    }
                }
            }, iDelay * 1000, TimeUnit.MILLISECONDS);
        }
    }

    public AdvData getAdvData() {
        return this.advData;
    }

    /**
     * Drops a pending push and the ad held for it.
     */
    public void destroy() {
        if (scheduler != null) {
            // shutdownNow cancels a scheduled requestAdv that has not yet run.
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (advData != null) {
            // The held ad is released and cleared, so a PushAdvActivity opened afterwards finds no
            // ad and finishes.
            advData.destroyAd();
            advData = null;
        }
    }
}
