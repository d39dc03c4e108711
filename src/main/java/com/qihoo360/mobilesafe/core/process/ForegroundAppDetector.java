/*
 * Reports the package name of the app now in the foreground, using one of three system sources.
 * Before Lollipop it reads the top running task. From Lollipop on it either scans running
 * processes for one of foreground importance or searches recent usage events for the latest move
 * to foreground. The constructor fixes which of the two newer sources is used, once per instance.
 * Every path yields an empty string instead of throwing when nothing is found or a call fails.
 */
package com.qihoo360.mobilesafe.core.process;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * 检测前台应用，支持API21
 *
 */
@SuppressLint("NewApi")
public class ForegroundAppDetector {

    private static final String TAG = ForegroundAppDetector.class.getSimpleName();

    /**
     * Holds the application context rather than the caller's context, so a detector kept around
     * does not keep an activity alive.
     */
    private Context context;

    /** 是否使用ActivityManager.getRunningAppProcesses()接口 */
    private boolean useRunningAppProcesses = true;

    public ForegroundAppDetector(Context context) {
        this.context = context.getApplicationContext();
        // The choice of source is made only here; getForegroundPackage reads it on every call
        // without checking again.
        this.useRunningAppProcesses = ProcessChecks.shouldUseRunningAppProcesses(this.context);
    }

    /**
     * True only for exactly IMPORTANCE_FOREGROUND; visible or service importance counts as not
     * foreground.
     */
    private boolean isForeground(RunningAppProcessInfo appProcess) {
        if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }

        return false;
    }

    /**
     * 获取当前前台应用包名
     * API 21以前支持
     */
    private String getTopTaskPackage() throws Exception {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = null;
        try {
            // Asks for one task, the most recent; a failure here is swallowed and leads to the
            // empty-string return below.
            tasks = am.getRunningTasks(1);
        } catch (Exception e) {

        }
        if (tasks == null || tasks.isEmpty()) {
            return "";
        }
        RunningTaskInfo task = tasks.get(0);

        return task.topActivity.getPackageName();
    }

    /**
     * 获取在运行的进程
     * API 21及以后支持
     */
    private String getRunningProcessPackage() throws Exception {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();

        if (processList == null || processList.size() <= 0) {
            return "";
        }

        // Returns the first foreground entry in the order the system lists processes, taking only
        // the first package of that process; processes with no packages are skipped.
        for (RunningAppProcessInfo info : processList) {
            if (info.pkgList.length <= 0) {
                continue;
            }

            String packageName = info.pkgList[0];
            if (isForeground(info)) {
                return packageName;
            }
        }

        return "";
    }

    /**
     *
     * 获取使用UsageStatsManager来检测最近在前台的应用
     * API 21及以后支持
     */
    private String getUsageStatsPackage() {
        String foregroundPackage = "";
        try {

            AppOpsManager appOps = (AppOpsManager) context.getSystemService(
                    Context.APP_OPS_SERVICE);
            // Without the usage-stats app op granted to this app there is nothing to query, so the
            // empty string is returned at once.
            int mode = appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getApplicationInfo().packageName);

            if (mode != AppOpsManager.MODE_ALLOWED) {
                return foregroundPackage;
            }

            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(
                    Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            UsageEvents.Event event = new UsageEvents.Event();
            long lasting = 0;
            long lastEndTime = time;
            // Scans backwards in 20-second windows stepped by 10 seconds, so neighbouring windows
            // overlap by 10 seconds: first [now-20s, now], then [now-30s, now-10s], and so on. It
            // stops at the first window holding a move-to-foreground event, once the window end
            // reaches one hour back (360 steps), or once more than one second of wall time has
            // passed.
            while (TextUtils.isEmpty(foregroundPackage) && time - lastEndTime < 1000 * 60 * 60L) {//1h
                if (lasting > 1000) {
                    break;
                }
                UsageEvents usageEvents = mUsageStatsManager.queryEvents(lastEndTime - 1000 * 20L, lastEndTime);
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        // Later events in the same window overwrite earlier ones, so the last
                        // move-to-foreground read from the window wins.
                        foregroundPackage = event.getPackageName();
                    }
                }
                lastEndTime -= 1000 * 10L;//10S
                lasting = System.currentTimeMillis() - time;
            }

        } catch (Exception e) {
        }

        return foregroundPackage;
    }

    /**
     * 获取顶部程序包名
     */
    public String getForegroundPackage() {
        String packageName = "";

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                packageName = getTopTaskPackage();
            } else {
                // Any exception from the chosen helper leaves the empty string as the result.
                if (useRunningAppProcesses) {
                    packageName = getRunningProcessPackage();
                } else {
                    packageName = getUsageStatsPackage();
                }
            }
        } catch (Exception e) {
        }

        return packageName;
    }
}
