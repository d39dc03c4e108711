package com.qihoo.mm.camera.applock.helper;

import android.content.Context;

import com.qihoo.mm.camera.applock.util.AppLockUtils;
import com.seltarix.lockscreen.util.SmartSwitches;
import com.qihoo.security.library.applock.util.AppLockUtil;

/**
 * Device checks of the app lock, and the lock screen switch the first-time guide turns on.
 */
public class LockStateHelper {
    public static boolean isSupported(Context context) {
        return AppLockUtil.isSupported(context);
    }

    public static boolean isUsageAccessGranted(Context context) {
        return AppLockUtils.hasUsageAccess(context);
    }

    /** The frequent-unlock tip offers a relock delay, which only counts when apps relock as they are left. */
    public static boolean shouldCheckFrequentUnlock(Context context) {
        return AppLockUtil.getWorkMode(context) == AppLockUtil.RELOCK_ON_LEAVE;
    }

    /** Sets the smart (charging) lock screen; byUser marks it as the user's choice. */
    public static void update(Context context, boolean enabled, boolean byUser) {
        if (byUser) {
            SmartSwitches.setSmartLockEnabled(enabled);
        }
    }
}
