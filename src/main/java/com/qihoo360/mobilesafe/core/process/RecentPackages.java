/*
 * Lists the package names of recently used apps, most recent first, up to a requested size, with
 * the same version check and source choice as the foreground detector. Before Lollipop it reads
 * running tasks; later it takes either the running process list from the first foreground process
 * on, or the last hour of usage events, newest first, from the latest move to foreground on.
 * Results are insertion-ordered sets, so each package appears once, at its most recent position.
 * Any exception yields an empty set.
 */
package com.qihoo360.mobilesafe.core.process;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.usage.UsageEvents;
import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 最近打开的应用包名列表
 *
 */
@SuppressLint("NewApi")
public class RecentPackages {

    @SuppressWarnings("unused")
    private static final String TAG = RecentPackages.class.getSimpleName();

    private Context context;

    /** 是否使用ActivityManager.getRunningAppProcesses()接口 */
    private boolean useRunningAppProcesses = true;

    public RecentPackages(Context context) {
        this.context = context.getApplicationContext();
        this.useRunningAppProcesses = ProcessChecks.shouldUseRunningAppProcesses(this.context);
    }

    /**
     * In the two newer paths a package is added before the size check, so a maxSize of 0 still
     * yields one package when any qualifies.
     */
    public LinkedHashSet<String> getRecentPackages(final int maxSize) {
        LinkedHashSet<String> packages = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                packages = getRecentTasks(maxSize);
            } else {
                if (useRunningAppProcesses) {
                    packages = getRunningProcessPackages(maxSize);
                } else {
                    packages = getUsageStatsPackages(maxSize);
                }
            }
        } catch (Exception e) {
            packages = new LinkedHashSet<String>();
        }

        return packages;
    }

    /**
     * 获取所有最近运行任务
     * API 21以前支持
     */
    private LinkedHashSet<String> getRecentTasks(final int maxSize) throws Exception {
        LinkedHashSet<String> taskList = new LinkedHashSet<String>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            List<RunningTaskInfo> tasks = null;
            // The system returns at most maxSize tasks, most recent first; duplicate packages
            // collapse in the set, so fewer names than tasks may come back.
            tasks = am.getRunningTasks(maxSize);
            if (tasks == null || tasks.isEmpty()) {
                return taskList;
            }

            for (int i = 0; i < tasks.size(); i++) {
                RunningTaskInfo task = tasks.get(i);
                if (task == null || task.topActivity == null) {
                    continue;
                }

                taskList.add(task.topActivity.getPackageName());
            }

        } catch (Exception e) {

        }

        return taskList;
    }

    /**
     * 获取在运行的进程
     * API 21及以后支持
     */
    private LinkedHashSet<String> getRunningProcessPackages(final int maxSize) throws Exception {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        LinkedHashSet<String> packages = new LinkedHashSet<String>();
        List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();

        if (processList == null || processList.size() <= 0) {
            return packages;
        }

        // Entries before the first foreground process are skipped; from there every process adds
        // its first package, the foreground one included, until maxSize distinct names are
        // gathered.
        boolean bStart = false;
        for (RunningAppProcessInfo info : processList) {
            if (info.pkgList.length <= 0) {
                continue;
            }

            String packageName = info.pkgList[0];
            if (isForeground(info)) { // 先找到前台应用
                bStart = true;
            }
            if (!bStart) {
                continue;
            }

            packages.add(packageName);

            if (packages.size() >= maxSize) {
                return packages;
            }
        }

        return packages;
    }

    private boolean isForeground(RunningAppProcessInfo appProcess) {
        if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }

        return false;
    }

    /**
     * 获取最近一段时间内使用过的包名列表
     * API 21及以后支持
     */
    private LinkedHashSet<String> getUsageStatsPackages(final int maxSize) throws Exception {
        LinkedHashSet<String> packages = new LinkedHashSet<String>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        // Time interval, in milliseconds
        long timeInterval = 1000 * 3600;
        // Query usage stats since this time
        long now = System.currentTimeMillis();
        UsageEvents usageEvents = manager.queryEvents(now - timeInterval, now);

        if( usageEvents == null ) {
            return packages;
        }

        SortedMap<Long,UsageEvents.Event> map = new TreeMap<Long,UsageEvents.Event>();
        try {
            while (usageEvents.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                // Keyed by timestamp, so of two events in the same millisecond only the one read
                // later is kept.
                map.put(event.getTimeStamp(), event);
            }
        } catch (Exception | AssertionError e) {
        }
        if (map.isEmpty()) {
            return packages;
        }

        try {
            TreeMap<Long, Event> treemap = new TreeMap<Long, Event>(map);
            // Walks timestamps newest first. Events newer than the latest move to foreground are
            // skipped; from it on, every event adds its package whatever its type. Example with
            // maxSize 2 and events, newest first, A background, B foreground, A foreground, C
            // background: A is skipped, then B and A are added and the loop stops, giving B, A.
            Set<Long> set = treemap.descendingKeySet();

            boolean bStart = false;
            for (Long key : set) {
                Event event = map.get(key.longValue());
                if (event.getEventType() == Event.MOVE_TO_FOREGROUND) { // 先找到前台应用
                    bStart = true;
                }
                if (!bStart) {
                    continue;
                }

                packages.add(event.getPackageName());

                if (packages.size() >= maxSize) {
                    break;
                }
            }
        } catch (Exception | AssertionError e) {
        }

        return packages;
    }

}
