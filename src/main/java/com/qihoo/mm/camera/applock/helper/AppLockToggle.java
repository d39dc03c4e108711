package com.qihoo.mm.camera.applock.helper;

import android.content.Context;

import com.qihoo.security.library.applock.manager.AppLockManager;
import com.qihoo.security.library.applock.util.AppLockUtil;

/**
 * Enables or disables the app lock.
 */
public class AppLockToggle {
    public static void enableAppLock(Context context) {
        // First of all, set lock status to true.
        AppLockUtil.setLockStatus(context, true);

        // Start the other business logic.
        AppLockManager.start(context);
    }

    /**
     * Only sets the disabled flag; the lock status written by enableAppLock is left as it is.
     */
    public static void disableAppLock(Context context) {
        AppLockUtil.setDisabled(context,true);
    }

}
