package com.qihoo.mm.camera.applock.helper;

import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.security.library.applock.manager.AppLockManager;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/** Reports how many apps are locked (stat 33001). */
public class LockRecorder {
    public static void record() {
        StatsReporter.report(33001, AppLockManager.getInstance(AppContextHolder.getContext()).getLockedCount());
    }
}
