/*
 * Builds per-package records of running processes, with their services, importance, flags and
 * memory use. getProcessInfoList drives the work: it reads the running process list, swapping in
 * another source when the system list is judged unreliable, then runs one task per process on a
 * small pool. Each task resolves the process's packages, looks up cached package info and flags,
 * and merges a record into a shared list keyed by package name. Memory is filled in separately by
 * fillProcessMemory through a per-pid cache, and package info lookups go through a shared cache as
 * well.
 */
package com.qihoo360.mobilesafe.core.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.core.flags.ProcessFlags;
import com.qihoo360.mobilesafe.core.process.MemoryCache.MemoryEntry;
import com.qihoo360.mobilesafe.core.process.PackageInfoCache.PackageEntry;
import com.qihoo360.mobilesafe.opti.sysclear.model.SystemWhitelist;
import com.qihoo360.mobilesafe.service.ProcessInfo;
import com.qihoo360.mobilesafe.support.NativeManager;
import com.qihoo360.mobilesafe.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProcessUtils {

    /**
     * Collects the class names of running services whose process name matches exactly; returns
     * null rather than an empty array when none match, and callers keep that null.
     */
    public static String[] getServiceClassNames(final String processName,
            List<RunningServiceInfo> runningServices) {

        String[] onThisProcessServiceNames = null;
        {
            ArrayList<String> serviceNames = null;
            for (RunningServiceInfo service : runningServices) {
                if (processName.equals(service.process)) {
                    if (serviceNames == null) {
                        serviceNames = new ArrayList<String>(4);
                    }
                    serviceNames.add(service.service.getClassName());
                }
            }
            if (serviceNames != null) {
                onThisProcessServiceNames = new String[serviceNames.size()];
                serviceNames.toArray(onThisProcessServiceNames);
            }
        }
        return onThisProcessServiceNames;
    }

    /**
     * Takes the total PSS reported by the activity manager; for this app's own package it
     * subtracts the absolute gap between native private and native shared dirty memory, for
     * example 5000 minus |3000 - 1000| gives 3000. A result of zero or below, or any exception,
     * falls back to half the pid's native RSS.
     */
    public static int getProcessMemory(Context context, ActivityManager am, int pid,
            final String packageName) {
        int processMemory = 0;

        try {
            android.os.Debug.MemoryInfo[] memInfo = null;
            memInfo = am.getProcessMemoryInfo(new int[]{
                    pid
            });
            processMemory = memInfo[0].getTotalPss();

            if (context.getPackageName().equals(packageName)) {
                processMemory -= Math
                        .abs(memInfo[0].nativePrivateDirty - memInfo[0].nativeSharedDirty);
            }
            if (processMemory <= 0) {
                processMemory = 100;
                try {
                    // The 100 set just above is kept only when the native call throws
                    // UnsatisfiedLinkError.
                    processMemory = NativeManager.getPidRss(pid) / 2;
                } catch (UnsatisfiedLinkError e) {

                }
            }
        } catch (Exception e) {
            processMemory = 100;
            try {
                processMemory = NativeManager.getPidRss(pid) / 2;
            } catch (UnsatisfiedLinkError e2) {

            }
        }

        return processMemory;
    }

    /**
     * Sums memory over all pids of the record into useMemory, but only when useMemory is zero or
     * negative, so a filled record is not recomputed here. With isUseCache an unexpired cache
     * entry is reused; otherwise the value is measured. Both branches write measured values back
     * to the cache, so an uncached call also refreshes it for later cached calls. Example: pids
     * {10, 11} measuring 3000 and 1200 give useMemory 4200; a record with no pids gets 0.
     */
    public static void fillProcessMemory(Context context, ActivityManager am, ProcessInfo info,
            boolean isUseCache) {

        long curTimeMillis = System.currentTimeMillis();
        if (info.useMemory <= 0) {
            int processMemory = 0;
            int[] pids = info.pids;
            MemoryCache memoryCache = MemoryCache.getInstance();
            if (pids != null && pids.length > 0) {
                for (int pid : info.pids) {
                    int memory = 0;
                    if (isUseCache) {
                        MemoryEntry memoryEntry = memoryCache.get(pid);
                        if (memoryEntry == null || memoryEntry.isExpired()) {
                            memory = getProcessMemory(context, am, pid, info.packageName);
                            memoryEntry = createMemoryEntry(pid, memory, info.packageName);
                            memoryCache.put(pid, memoryEntry);
                        } else {
                            memory = memoryEntry.memory;
                        }
                    } else {
                        memory = getProcessMemory(context, am, pid, info.packageName);
                        MemoryEntry memoryEntry = createMemoryEntry(pid, memory, info.packageName);
                        memoryCache.put(pid, memoryEntry);
                    }

                    processMemory += memory;
                }
            }
            info.useMemory = processMemory;
        }
    }

    /**
     * Returns cached info when an unexpired entry exists, otherwise asks the package manager with
     * no extra flags and stores the result; a NameNotFoundException from that lookup propagates
     * and nothing is cached.
     */
    public static PackageInfo getCachedPackageInfo(PackageManager pm, String packageName)
            throws NameNotFoundException {
        PackageInfo packageInfo = null;
        PackageInfoCache packageInfoCache = PackageInfoCache.getInstance();
        PackageEntry entry = packageInfoCache.get(packageName);
        long curTimeMillis = System.currentTimeMillis();
        if (entry == null || entry.isExpired()) {
            packageInfo = pm.getPackageInfo(packageName, 0);
            packageInfoCache.put(packageName, packageInfo);
        } else {
            packageInfo = entry.getPackageInfo();
        }
        return packageInfo;
    }

    private static MemoryEntry createMemoryEntry(int pid, int memory, String packageName) {
        MemoryEntry entry = new MemoryEntry();
        entry = updateMemoryEntry(entry, pid, memory, packageName);
        return entry;
    }

    /**
     * A null entry is replaced by a new one; the entry is stamped with the current time together
     * with pid, package and memory.
     */
    private static MemoryEntry updateMemoryEntry(MemoryEntry entry, int pid, int memory,
            String packageName) {
        if (entry == null) {
            entry = new MemoryEntry();
        }
        entry.time = System.currentTimeMillis();
        entry.pid = pid;
        entry.packageName = packageName;
        entry.memory = memory;
        return entry;
    }

    public static ProcessInfo buildProcessInfo(Context context, PackageInfo packageInfo,
            RunningAppProcessInfo allProcess, String packageName, String processName,
            String[] serviceNames) {
        // 校验包名flags
        int flag = ProcessFlags.getInstance(context).getFlag(102, packageName);

        // 如果包名校验没有匹配, 则结合进程名匹配
        if (flag == 0) {
            // The flag found by package name takes priority; the process-name lookup is used only
            // when the package lookup gives 0.
            flag = ProcessFlags.getInstance(context).getFlag(101, processName);
        }

        ProcessInfo procInfo = new ProcessInfo();

        procInfo.packageName = packageName;
        procInfo.processName = processName;
        procInfo.flag = flag;
        // App type 2 marks the record as system; packageInfo can be null here when the caller's
        // lookup failed.
        if (PackageUtils.getAppType(procInfo.packageName, packageInfo) == 2) {
            procInfo.isSystem = true;
        } else {
            procInfo.isSystem = false;
        }

        procInfo.importance = allProcess.importance;
        procInfo.services = serviceNames;
        // Each new record holds only this process's pid; records for the same package from other
        // processes are merged later by the caller.
        procInfo.pids = new int[] {
                allProcess.pid
        };

        return procInfo;
    }

    /**
     * Returns two lists: index 0 holds one merged record per package from ordinary processes,
     * index 1 holds per-package records from processes flagged by process name with 103, which are
     * not merged. Both are empty when no process list can be read.
     */
    public static List<List<ProcessInfo>> getProcessInfoList(final Context context,
            final ActivityManager am, final PackageManager pm) {

        final CopyOnWriteArrayList<ProcessInfo> processInfos = new CopyOnWriteArrayList<ProcessInfo>();
        final ArrayList<ProcessInfo> packageList = new ArrayList<ProcessInfo>();
        List<List<ProcessInfo>> result = new ArrayList<List<ProcessInfo>>();
        result.add(processInfos);
        result.add(packageList);

        List<RunningAppProcessInfo> allProcesses = null;
        try {
            allProcesses = am.getRunningAppProcesses();
        } catch (Exception e) {
        }

        if (allProcesses == null || allProcesses.isEmpty()) {
            return result;
        }

        boolean isAccurate = ProcessChecks.isProcessListReliable(allProcesses);
        if (!isAccurate) {
            // The replacement list is checked for emptiness again right after.
            allProcesses = RunningProcessSource.getRunningAppProcesses(am, pm);
        }

        if (allProcesses == null || allProcesses.isEmpty()) {
            return result;
        }

        List<RunningServiceInfo> runningServices = null;
        try {
            // Reads up to 100 running services once; every task reads this list without changing
            // it, and a failure becomes an empty list so no process gets service names.
            runningServices = am.getRunningServices(100);
        } catch (Exception e) {
        }
        if (runningServices == null) {
            runningServices = new ArrayList<RunningServiceInfo>(0);
        }
        final List<RunningServiceInfo> runningServicesDetach = runningServices;
        int processCount = allProcesses.size();
        // startSignal holds every task until all are submitted; endSignal counts one per process,
        // including null or nameless ones, so the wait below ends only after every task has run.
        final CountDownLatch startSignal = new CountDownLatch(1);
        final CountDownLatch endSignal = new CountDownLatch(processCount);
        // Six worker threads; the pool is shut down only after all tasks have finished.
        ExecutorService threadPool = Executors.newFixedThreadPool(6);
        final List<String> runningPackages = Arrays.asList(SystemWhitelist.packages);
        final String mPackage = context.getPackageName();
        for (final RunningAppProcessInfo process : allProcesses) {

            Runnable task = new Runnable() {

                @Override
                public void run() {
                    try {
                        startSignal.await();
                        if (process == null) {
                            return;
                        }
                        final String processName = process.processName;

                        if (TextUtils.isEmpty(processName)) {
                            return;
                        }
                        int flag = ProcessFlags.getInstance(context).getFlag(103, processName);

                        // Processes flagged this way go to the second list: one record per
                        // non-system package, with no service names and without the own-package
                        // and whitelist filter. A NameNotFoundException for any of its packages
                        // drops the whole process through the catch below.
                        if (flag == 1) {
                            List<ProcessInfo> proInfoList = getProcessInfosForPackages(context,
                                    process, processName, process.pkgList, pm);
                            if (proInfoList != null && proInfoList.size() > 0) {
                                // 多个线程同时写入, 需要同步
                                synchronized (packageList) {
                                    packageList.addAll(proInfoList);
                                }
                            }
                            return;
                        }

                        final String[] serviceNames;
                        {
                            String[] onThisProcessServiceNames = getServiceClassNames(processName,
                                    runningServicesDetach);
                            if (onThisProcessServiceNames == null) {
                                serviceNames = null;
                            } else {
                                serviceNames = onThisProcessServiceNames;
                            }
                        }

                        final String[] packages;
                        {
                            String[] onThisProcessPackages;
                            // With no package list, the process name is used as the only package
                            // name.
                            if (process.pkgList == null) {
                                onThisProcessPackages = new String[] {
                                        processName
                                };
                            } else {
                                onThisProcessPackages = process.pkgList;
                            }
                            packages = onThisProcessPackages;
                        }

                        for (String packageName : packages) {

                            // 过滤我们自己的应用及白名单应用
                            if (mPackage.equals(packageName) || runningPackages.contains(packageName)) {
                                continue;
                            }

                            // 获取app 信息
                            PackageInfo packageInfo = null;
                            // Stays 0 when the package info lookup fails or the app has no shared
                            // user id, so such packages are kept.
                            int sharedFlag = 0;
                            try {

                                packageInfo = ProcessUtils.getCachedPackageInfo(pm, packageName);
                                if (packageInfo != null) {
                                    if (!TextUtils.isEmpty(packageInfo.sharedUserId)) {
                                        sharedFlag = ProcessFlags.getInstance(context).getFlag(104,
                                                packageInfo.sharedUserId);
                                    }
                                }
                            } catch (Exception e1) {

                            }

                            // 过滤共享用户应用
                            if (sharedFlag == 1) {
                                continue;
                            }

                            ProcessInfo procInfo = buildProcessInfo(context, packageInfo, process,
                                    packageName, processName, serviceNames);

                            // The lock makes the search and the add one step, so two tasks
                            // handling the same package cannot both add a record; the
                            // copy-on-write list alone would not prevent that.
                            synchronized (processInfos) {
                                boolean isExisted = false;
                                for (ProcessInfo existInfo : processInfos) {
                                    if (packageName.equals(existInfo.packageName)) {
                                        isExisted = true;
                                        // Keeps the numerically smaller importance, which on
                                        // Android's scale is the more important state, e.g.
                                        // foreground 100 over service 300.
                                        if (procInfo.importance < existInfo.importance) {
                                            existInfo.importance = procInfo.importance;
                                        }
                                        // A non-zero flag from a later process overwrites the
                                        // stored one; a zero flag leaves it unchanged.
                                        if (procInfo.flag != 0) {
                                            existInfo.flag = procInfo.flag;
                                        }
                                        existInfo.services = PackageUtils
                                                .mergeStringArrays(existInfo.services, procInfo.services);
                                        existInfo.pids = PackageUtils.mergeIntArrays(
                                                existInfo.pids, procInfo.pids);
                                        break;
                                    }
                                }
                                if (!isExisted) {
                                    processInfos.add(procInfo);
                                }
                            }
                        }

                    } catch (Exception e) {
                    } finally {
                        // Counted down in finally so early returns and exceptions still release
                        // the waiting caller.
                        endSignal.countDown();
                    }
                }
            };

            threadPool.submit(task);

        }

        startSignal.countDown();
        boolean interrupted = false;
        // Waits for all tasks even if interrupted, remembering the interrupt and restoring the
        // flag afterwards so the caller can still see it.
        while (true) {
            try {
                endSignal.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        threadPool.shutdown();
        return result;
    }

    /**
     * Returns null for a null or empty package list and also when every package is a system app
     * (type 2); otherwise one record per remaining package.
     */
    private static List<ProcessInfo> getProcessInfosForPackages(Context context,
            RunningAppProcessInfo process, String processName, String[] packages,
            PackageManager pm) throws NameNotFoundException {

        if (packages == null || packages.length < 1) {
            return null;
        }

        List<ProcessInfo> packageList = null;
        for (String packageName : packages) {
            PackageInfo packageInfo = ProcessUtils.getCachedPackageInfo(pm, packageName);
            if (PackageUtils.getAppType(packageName, packageInfo) != 2) {
                ProcessInfo procInfo = buildProcessInfo(context, packageInfo, process, packageName,
                        processName, null);

                if (packageList == null) {
                    packageList = new ArrayList<ProcessInfo>();
                }
                packageList.add(procInfo);
            }
        }
        return packageList;
    }

}
