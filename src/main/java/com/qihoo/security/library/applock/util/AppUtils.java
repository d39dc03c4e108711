package com.qihoo.security.library.applock.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    /** The names of all installed packages. */
    public static List<String> getPackageNames(PackageManager pm) {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
