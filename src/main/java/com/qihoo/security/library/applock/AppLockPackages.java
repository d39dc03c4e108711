package com.qihoo.security.library.applock;

/**
 * Packages never offered for locking: locking them would lock the user out of the settings and
 * installers that the app lock itself relies on.
 */
public class AppLockPackages {
    public static final String[] packageNames = {
            "com.android.settings",
            "com.android.packageinstaller",
            "com.google.android.packageinstaller",
            "com.android.systemui",
    };
}
