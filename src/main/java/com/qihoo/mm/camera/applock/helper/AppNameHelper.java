package com.qihoo.mm.camera.applock.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/** The label of an installed app, or its package name when it has none. */
public class AppNameHelper {
    public static String getAppName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            return pkg == null ? "" : pkg;
        }
    }
}
