package com.qihoo360.mobilesafe.core.whitelist;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

import com.seltarix.lockscreen.sdk.LockScreenSdk;

/**
 * Apps the lock screen always steps aside for: the phone app, so that calls are never covered.
 */
public class PackageWhitelist {
    public static boolean contains(String packageName) {
        Context context = LockScreenSdk.getInstance().getContext();
        if (context == null || packageName == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return tm != null && packageName.equals(tm.getDefaultDialerPackage());
    }
}
