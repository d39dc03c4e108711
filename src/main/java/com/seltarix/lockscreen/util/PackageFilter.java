package com.seltarix.lockscreen.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The installed packages, against which the lock screen's package lists are filtered.
 */
public class PackageFilter {
    public static Set<String> getPackageNames(Context context) {
        Set<String> names = new HashSet<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
