package com.prirara.module.sdk.util.record;

import android.content.Context;

import com.prirara.module.sdk.util.PackageHelper;
import com.prirara.module.sdk.util.common.PrefUtils;

/**
 * Counts how often each package was seen (installed or opened).
 */
public class PkgStatRecorder {
    public static void record(Context context, String pkg) {
        if (PackageHelper.shouldIgnore(context, pkg)) {
            return;
        }
        String key = "pkg_seen_" + pkg;
        PrefUtils.put(context, key, PrefUtils.get(context, key, 0) + 1);
    }
}
