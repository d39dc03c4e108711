package com.qihoo.security.library.applock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * What kind of app a package is, and the way home.
 */
public class AppTypeUtils {
    /** App types: not installed, installed by the user (or an updated system app), system app. */
    public static final int TYPE_NONE = 0, TYPE_USER = 1, TYPE_SYSTEM = 2;

    public static int getAppType(String pkg, PackageManager pm) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            return system ? TYPE_SYSTEM : TYPE_USER;
        } catch (Exception e) {
            return TYPE_NONE;
        }
    }

    /** Null when the package is not installed. */
    public static ApplicationInfo getApplicationInfo(String pkg, Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static void goHome(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(home);
        } catch (Exception ignored) {
        }
    }
}
