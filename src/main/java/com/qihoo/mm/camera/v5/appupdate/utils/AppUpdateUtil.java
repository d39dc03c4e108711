/*
 * Decides when and how the user hears about an app update. checkUpdate asks the server on a manual
 * click or when the last fetch is over 24 hours old; otherwise it falls back to a cached bundle.
 * requestUpdateInfo turns the server reply into a Bundle of update fields and passes it through
 * handleUpdateInfo to notifyUpdate. For foreground checks notifyUpdate shows the dialog directly.
 * For background checks it gates the notice by elapsed time, a running download, network type and
 * a per-version reminder count, then shows a notification or starts a silent download. These
 * methods share state through SharedPrefs keys and a saved bundle file.
 */
package com.qihoo.mm.camera.v5.appupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.notify.NotifyCenter;
import com.qihoo.mm.camera.v5.UpdateArgs;
import com.qihoo.mm.camera.v5.UpdateDownloadUIService;
import com.qihoo.mm.camera.v5.UpdateStateHelper;
import com.qihoo.mm.camera.v5.UpdatedDialog;
import com.qihoo.mm.camera.v5.appupdate.AppUpdateNetWorkHelper;
import com.qihoo.mm.camera.v5.appupdate.api.ResultCallback;
import com.qihoo.mm.camera.v5.appupdate.domain.checkupdate.CheckUpdateParser;
import com.qihoo.mm.camera.v5.appupdate.domain.checkupdate.CheckUpdateRequest;
import com.qihoo.mm.camera.v5.appupdate.domain.checkupdate.CheckUpdateRespondBean;
import com.qihoo.mm.camera.v5.appupdate.domain.checkupdate.UpdateType;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.PackageUtils;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.io.File;
import java.util.Date;

public final class AppUpdateUtil {
    private static final String TAG = AppUpdateUtil.class.getSimpleName();

    /**
     * Trigger of a check: CLICK forces a server request and leads to the dialog, while the other
     * values are handled as background checks.
     */
    public enum NotifyType {
        CLICK,
        UN_LOCK,
        APP_RUN,
        SCREEN_ON

    }

    private AppUpdateUtil() {
    }

    /**
     * 检测是否要更新app，以及此时的通知类型（比如点击，解锁等）
     *
     * @param context      context
     * @param notifyType   通知类型
     * @param updateType   更新模式
     * @param showToastNew 是否需要最新版提示
     */
    public static void checkUpdate(Context context, NotifyType notifyType, int updateType, int showToastNew) {

        Context ctx = context;
        // Manual checks always go to the server, ignoring the 24-hour window.
        if (notifyType == NotifyType.CLICK) {
            requestUpdateInfo(ctx, notifyType, updateType, showToastNew);
        } else {
            // 非手动检查时，距上次获取更新信息超过 24 小时才重新请求，否则使用离线保存的信息
            long lastGetUpdateInfoTime = SharedPrefs.getLong(ctx, "app_update_last_get_update_info_time", 0L);
            // The default of 0 makes the first check always fetch; the window is 86,400,000 ms.
            if (System.currentTimeMillis() - lastGetUpdateInfoTime > 1000 * 60 * 60 * 24) {
                requestUpdateInfo(ctx, notifyType, updateType, showToastNew);

            } else {

                // Inside the window a cached bundle is shown as offline info. When none is usable,
                // nothing is shown and no request is made.
                Bundle info = getCachedUpdateBundle(ctx);//获取最近离线保存的info
                   if (info != null) {
                       notifyUpdate(ctx, info, notifyType, true);
                       return;
                   }
               }
           }

       }

    /**
     * Fetches update info and builds the Bundle keys that notifyUpdate, the dialog and the silent
     * download read. Notification 4105 is cancelled before the request.
     */
    private static void requestUpdateInfo(final Context context, final NotifyType notifyType, final int updateType, final int showToastNew) {

        NotifyCenter.getInstance().cancel(4105);
        AppUpdateNetWorkHelper.getInstance.requestDomainBean(new CheckUpdateRequest(), new ResultCallback<CheckUpdateRespondBean>() {
            @Override
            public void onResult(CheckUpdateRespondBean checkUpdateRespondBean) {
                UpdateStateHelper.onCheckFinished(context);
                // The fetch time is stored only after a reply arrives, so a failed request lets
                // the next background check try again immediately.
                SharedPrefs.putLong(context, "app_update_last_get_update_info_time", System.currentTimeMillis());

                // A result of non-upgrade means there is no newer version. The dialog with
                // UPDATE_TYPE 0 then opens only when the caller asked for the up-to-date notice
                // through a non-zero showToastNew.
                if (checkUpdateRespondBean.result.equals("non-upgrade")) {
                    //最新版
                    if (showToastNew != 0) {
                        Bundle data = new Bundle();
                        data.putInt("UPDATE_TYPE", 0);
                        data.putInt("type", updateType);
                        startUpdateDialog(data);
                    }

                } else {
                    Bundle data = new Bundle();
                    data.putInt("UPDATE_TYPE", 1);
                    data.putInt("type", updateType);
                    data.putBoolean("uiforce", true);
                    // Only CLICK checks get false, which sends notifyUpdate straight to the
                    // dialog.
                    data.putBoolean("update_in_background", notifyType == NotifyType.CLICK ? false : true);
                    data.putString("app_patch_size", "0");
                    data.putString("app_size", checkUpdateRespondBean.size);
                    data.putString("app_version", checkUpdateRespondBean.upVer);
                    // Enum fields are stored as their code strings; notifyUpdate later compares
                    // is_silent with UpdateType.SILENT.code, and the APP_RUN branch reads force.
                    data.putString("force", checkUpdateRespondBean.upFlag.code);
                    data.putString("app_desc", checkUpdateRespondBean.description);
                    data.putString("url", checkUpdateRespondBean.downloadUrl);
                    data.putString("is_silent", checkUpdateRespondBean.upType.code);
                    data.putString("md5", checkUpdateRespondBean.md5);
                    data.putBoolean("is_show_wifi", checkUpdateRespondBean.showInWifi);
                    data.putBoolean("is_show_4G", checkUpdateRespondBean.showIn4G);
                    data.putBoolean("is_show_3G", checkUpdateRespondBean.showIn3G);
                    data.putBoolean("is_show_2G", checkUpdateRespondBean.showIn2G);
                    data.putInt("up_day", checkUpdateRespondBean.upDay);
                    data.putInt("up_freg", checkUpdateRespondBean.upFreq);
                    //提醒次数控制，新版本时将已经提醒次数重置为零
                    if (!checkUpdateRespondBean.upVer.equals(SharedPrefs.getString(context, "app_update_last_version", ""))) {
                        SharedPrefs.putString(context, "app_update_last_version", checkUpdateRespondBean.upVer);
                        SharedPrefs.putInt(context, "app_update_notify_freq", 0);
                    }
                    // handleUpdateInfo passes the bundle on with isOfflineInfo false.
                    handleUpdateInfo(data, "new app update", context, notifyType);
                }
            }

            @Override
            public void onError(int errorCode, Throwable throwable) {
                //需要提示时显示检查失败
                if (showToastNew != 0) {
                    ToastHelper.getInstance().show(R.string.check_update_fail, R.mipmap.toast_icon_fail);
                }
                // The check is marked finished on failure too, but the fetch time is not updated.
                UpdateStateHelper.onCheckFinished(context);



            }
        });

    }

    /**
     * Clears any saved bundle, then saves the new one when UpdateArgs.needSave is set and forwards
     * it to notifyUpdate. The acceptance check uses status 0, which isAcceptableResult always
     * accepts.
     */
    private static void handleUpdateInfo(Bundle info, String reason, Context ctx, NotifyType notifyType) {
        UpdateStateHelper.onCheckFinished(ctx);
        // Runs before any new save, so a bundle that does not need saving leaves nothing cached.
        clearSavedUpdateInfo(ctx);

        UpdateArgs ui;
        if (info != null) {
            ui = UpdateArgs.fromBundle(info);
        } else {
            ui = null;
        }

        if (isAcceptableResult(0, reason)) {
            if (ui != null) {
                if (ui.needSave) {
                    saveUpdateInfo(info, ui.version, ctx);
                }
            } else {
                //取消更新通知
                NotifyCenter.getInstance().cancel(4105);
            }
            notifyUpdate(ctx, info, notifyType, false);
        }
    }

    /**
     * Writes the bundle to v5/saved/info under the files directory and stores the version under
     * skfutv; clearSavedUpdateInfo resets both.
     */
    private static void saveUpdateInfo(Bundle info, String checkId, Context ctx) {

        ScreenUtil.saveBundle(info, new File(ctx.getFilesDir(), "v5/saved/info").getAbsolutePath());
        SharedPrefs.putString(ctx, "skfutv", checkId);
    }

    private static void clearSavedUpdateInfo(Context ctx) {
        File savedInfo = new File(ctx.getFilesDir(), "v5/saved/info");
        if (savedInfo != null && savedInfo.exists() && savedInfo.isFile()) {
            savedInfo.delete();
        }

        SharedPrefs.putString(ctx, "skfutv", "0.0.0.0");
    }

    /**
     * 根据更新信息和通知类型提示用户更新
     *
     * @param ctx           context
     * @param info          更新信息
     * @param notifyType    通知类型
     * @param isOfflineInfo 是否为离线保存的信息
     */
    public static void notifyUpdate(Context ctx, Bundle info, NotifyType notifyType, boolean isOfflineInfo) {
        // type is the caller's update mode (cached bundles use 0). Only 0 and 3002 pass; any other
        // value ends the call without a notice.
        boolean isValidInfo = isAcceptableResult(info.getInt("type"), "new app update");

        if (!isValidInfo) {
            return;
        }
        // isForce holds update_in_background. When it is false, as requestUpdateInfo sets for
        // CLICK checks, the dialog opens with no further gates.
        boolean isForce = info.getBoolean("update_in_background");
        if(!isForce){

            startUpdateDialog(info);

        }else {
                int updateDay=info.getInt("up_day");
            // up_day is multiplied into hours: up_day 24 gives 86,400,000 ms, so a notice 10 hours
            // ago returns early. A missing last time of 0 lets the first notice through.
            long lastShowDialogTime=SharedPrefs.getLong(ctx, "app_update_last_notify_time", 0L);
            //检查距离上次弹出更新对话框的时间是否达到最低要求
            if((System.currentTimeMillis()-lastShowDialogTime)<updateDay*60*60*1000){
                return;
            }
            //如果用户正在下载App则不显示更新提示
            if(AppUpdateProvider.isAppDownloading(ctx)){
                //设置上次提示时间为当前
              SharedPrefs.putLong(ctx, "app_update_last_notify_time",System.currentTimeMillis());
                return;
            }
   //根据网络判断是否需要提示升级
            int networkType = LocaleChecker.getNetworkType(ctx);
            // Type 0 always stops here. Types 1 to 5 stop only when the paired flag (1 wifi, 2 2G,
            // 3 3G, 4 4G, 5 unknow) is false, and a missing flag counts as true. No bundle built
            // in this class sets is_show_unknow, so type 5 passes for them.
            if((networkType == 0) ||
                    (networkType == 1 && !info.getBoolean("is_show_wifi", true)) ||
                    (networkType == 4 && !info.getBoolean("is_show_4G", true)) ||
                    (networkType == 3 && !info.getBoolean("is_show_3G", true)) ||
                    (networkType == 2 && !info.getBoolean("is_show_2G", true)) ||
                    (networkType == 5 && !info.getBoolean("is_show_unknow", true))) {
                return;
            }

            // Set again so a bundle from any caller carries UPDATE_TYPE 1 before it is shown.
            info.putInt("UPDATE_TYPE", 1);


            boolean isSilent = false;
            // up_freg 3 allows three notifications per version, counted in app_update_notify_freq,
            // which requestUpdateInfo resets to 0 when the version changes. Once the count is
            // reached nothing happens, and the last notice time is not touched.
            int needTimes =info.getInt("up_freg");
            //提醒次数为零则不限制
            if(SharedPrefs.getInt(ctx, "app_update_notify_freq", 0) < needTimes||needTimes==0) {

                String isSilentStr = info.getString("is_silent");
                // Only an exact match with UpdateType.SILENT.code counts as silent; a null or
                // different code leads to a notification.
                if (!TextUtils.isEmpty(isSilentStr) && isSilentStr.equals(UpdateType.SILENT.code)) {
                    isSilent = true;
                }
                if (!isSilent) {

                    //非静默下载，需要提示更新，先清除已有的通知
                    NotifyCenter.getInstance().cancel(4105);
                    NotifyCenter.getInstance().cancel(4107);
                    info.putBoolean("FromNotify", true);
                    // Each trigger, including both APP_RUN branches, calls showUpdateNotify with
                    // the same bundle.
                    switch (notifyType) {
                        case CLICK:
                            NotifyCenter.getInstance().showUpdateNotify(info);
                            break;

                        case UN_LOCK:
                            NotifyCenter.getInstance().showUpdateNotify(info);//解锁显示用户通知
                            break;


                        case SCREEN_ON:
                            NotifyCenter.getInstance().showUpdateNotify(info);
                            break;

                        case APP_RUN://开启应用
                            String force = info.getString("force");
                            if (TextUtils.isEmpty(force)) {//给默认值
                                force = "0";
                            }
                            if (isOfflineInfo && force.equals("1")) {//离线保存的信息且为强制更新
                                NotifyCenter.getInstance().showUpdateNotify(info);
                            } else {
                                NotifyCenter.getInstance().showUpdateNotify(info);
                            }
                            break;

                        default:
                            break;
                    }
                    //当前提示次数累加一
                    SharedPrefs.putInt(ctx, "app_update_notify_freq", SharedPrefs.getInt(ctx, "app_update_notify_freq", 0) + 1);
                } else {
                    // Silent downloads neither show a notification nor add to the reminder count,
                    // but they still update the last notice time below.
                    startSilentDownload(ctx, info);
                }
                //设置上次提示时间
                SharedPrefs.putLong(ctx, "app_update_last_notify_time",System.currentTimeMillis());
            }

        }


    }

    /**
     * Rebuilds an update bundle from stored JSON. It returns null when the save time is over 7
     * days old, when nothing is stored, when the reply says non-upgrade, or when its version code
     * is not above the installed one.
     */
    public static Bundle getCachedUpdateBundle(Context ctx) {
        // A missing save time defaults to now, so it passes the age check; 7 days is 604,800,000
        // ms.
        long infoSaveTime = SharedPrefs.getLong(AppContextHolder.getContext(), "app_update_notify_info_save_teime",
                new Date().getTime());
        if (new Date().getTime() - infoSaveTime > 1000 * 60 * 60 * 24 * 7) {
            return null;
        }

        String infoJson = SharedPrefs.getString(ctx, "app_update_notify_info_json", "");
        if (!TextUtils.isEmpty(infoJson)) {
            Bundle bundle = null;
            CheckUpdateParser checkUpdateParser = new CheckUpdateParser();
            CheckUpdateRespondBean domainBean = checkUpdateParser.parseCheckUpdate(infoJson);
            // upVercode must parse as an int, or NumberFormatException propagates. For example,
            // 120 against installed 120 returns null, while 121 passes.
            if (domainBean.result.equals("non-upgrade")
                    || Integer.parseInt(domainBean.upVercode) <=
                    PackageUtils.getVersionCode(ctx, "pola.cam.video.android")) {//更新版本不高于已安装版本
                return null;
            }
            bundle = new Bundle();
            bundle.putInt("UPDATE_TYPE", 1);
            // type 0 passes isAcceptableResult, and update_in_background true routes the bundle
            // through the background gates in notifyUpdate.
            bundle.putInt("type", 0);
            bundle.putBoolean("uiforce", true);
            bundle.putBoolean("update_in_background", true);
            bundle.putString("app_patch_size", "0");
            bundle.putString("app_size", domainBean.size);
            bundle.putString("app_version", domainBean.upVer);
            bundle.putString("force", domainBean.upFlag.code);
            bundle.putString("app_desc", domainBean.description);
            bundle.putString("url", domainBean.downloadUrl);
            bundle.putString("is_silent", domainBean.upType.code);
            bundle.putString("md5", domainBean.md5);
            bundle.putBoolean("is_show_wifi", domainBean.showInWifi);
            bundle.putBoolean("is_show_4G", domainBean.showIn4G);
            bundle.putBoolean("is_show_3G", domainBean.showIn3G);
            bundle.putBoolean("is_show_2G", domainBean.showIn2G);
            bundle.putInt("up_day", domainBean.upDay);
            bundle.putInt("up_freg", domainBean.upFreq);

            return bundle;
        }
        return null;
    }

    /**
     * reason is not read; only status 0 or 3002 is accepted.
     */
    private static boolean isAcceptableResult(int status, String reason) {
        return status == 3002 || (status == 0);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity, starts
     * the dialog. A null bundle opens it with no extras.
     */
    private static void startUpdateDialog(Bundle info) {
        Intent i = new Intent(AppContextHolder.getContext(), UpdatedDialog.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (info != null) {
            i.putExtras(info);
        }
        AppContextHolder.getContext().startActivity(i);

    }

    /**
     * Starts UpdateDownloadUIService for a silent, non-patch download, copying only url, md5,
     * force and app_version from the bundle.
     */
    private static void startSilentDownload(Context context, Bundle bundle) {
        Intent mIntent=new Intent(context, UpdateDownloadUIService.class);
        mIntent.putExtra("is_silent", true);//自动静默下载
        mIntent.putExtra("uiforce", false);
        boolean isPath = false;
        mIntent.putExtra("ispatch", isPath);
        mIntent.putExtra("url", bundle.getString("url"));
        mIntent.putExtra("md5", bundle.getString("md5"));
        mIntent.putExtra("force", bundle.getString("force"));
        mIntent.putExtra("app_version", bundle.getString("app_version"));
        context.startService(mIntent);

    }


}
