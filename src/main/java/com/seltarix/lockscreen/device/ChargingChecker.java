package com.seltarix.lockscreen.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.seltarix.lockscreen.sdk.LockScreenSdk;

/**
 * Whether the lock screen may be drawn as a window over other apps (the float view) rather than
 * as an activity.
 */
public class ChargingChecker {
    public static boolean isAvailable() {
        return useSystemAlertWindow();
    }

    /** The app may draw over other apps. */
    public static boolean useSystemAlertWindow() {
        Context context = LockScreenSdk.getInstance().getContext();
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }
}
