package com.qihoo360.mobilesafe.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory, from ActivityManager: used share in percent and free kilobytes.
 */
public class MemoryInfo {
    private static ActivityManager.MemoryInfo read() {
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    public static int getPercent() {
        ActivityManager.MemoryInfo info = read();
        return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    public static long getFreeKb() {
        return read().availMem / 1024;
    }
}
