package com.prirara.module.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {
    public static boolean isInstalled(Context context, String pkg) {
        if (pkg == null || pkg.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGooglePlayInstalled(Context context) {
        return isInstalled(context, "com.android.vending");
    }

    /** Packages whose use is not recorded: this app and the system's own. */
    public static boolean shouldIgnore(Context context, String pkg) {
        return pkg == null || pkg.equals(context.getPackageName()) || pkg.startsWith("com.android.") || pkg.equals("android");
    }
}
