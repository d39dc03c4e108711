package com.qihoo.mm.camera.applock.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.qihoo.security.library.applock.util.AppLockUtil;

/**
 * The permissions the app lock needs: usage access (to see the foreground app) and drawing over
 * other apps (for the unlock overlay).
 */
public class AppLockUtils {
    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /** The device can grant usage access and it is not granted yet. */
    public static boolean isUsageAccessMissing(Context context) {
        return AppLockUtil.isSupported(context) && !hasUsageAccess(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
