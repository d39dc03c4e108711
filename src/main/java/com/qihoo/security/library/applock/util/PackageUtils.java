package com.qihoo.security.library.applock.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;

/**
 * Packages the app lock never offers: input methods, the home app, the core system apps.
 */
public class PackageUtils {
    public static HashSet<String> getInputMethodPackages(PackageManager pm) {
        HashSet<String> set = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentServices(new Intent("android.view.InputMethod"), 0)) {
            set.add(info.serviceInfo.packageName);
        }
        return set;
    }

    /** The package of the default home app, or null when there is no default. */
    public static String getDefaultLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    /** The persistent system apps (phone, system UI...), which must always run. */
    public static HashSet<String> getSystemCoreApps(Context context, PackageManager pm) {
        HashSet<String> set = new HashSet<>();
        set.add("android");
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
                set.add(info.packageName);
            }
        }
        return set;
    }
}
