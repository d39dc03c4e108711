package com.qihoo.security.library.applock.policy;

import android.content.Context;

import com.qihoo.security.library.applock.util.AppLockUtil;

/**
 * Whether the app lock is to run: a passcode is set and the lock is switched on and not disabled.
 */
public class AppLockPolicy {
    public static boolean isEnabled(Context context) {
        return AppLockUtil.shouldLock(context);
    }
}
