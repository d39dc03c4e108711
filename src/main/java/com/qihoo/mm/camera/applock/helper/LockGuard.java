package com.qihoo.mm.camera.applock.helper;

import com.qihoo.security.library.applock.manager.AppLockManager;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/** Whether an app is held behind the unlock overlay right now. */
public class LockGuard {
    private static final LockGuard instance = new LockGuard();

    public static LockGuard getInstance() {
        return instance;
    }

    public boolean isLocked() {
        return AppLockManager.getInstance(AppContextHolder.getContext()).isLockShowing();
    }
}
