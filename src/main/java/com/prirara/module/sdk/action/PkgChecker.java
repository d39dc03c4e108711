package com.prirara.module.sdk.action;

import android.content.Context;

import com.prirara.module.sdk.data.loader.AdRecordHelper;
import com.prirara.module.sdk.report.track.ActionLogger;

/**
 * Checks a package the user installed or opened against the ads clicked, and reports the install.
 */
public class PkgChecker {
    private static final PkgChecker INSTANCE = new PkgChecker();

    public static PkgChecker getInstance() {
        return INSTANCE;
    }

    public void check(Context context, String pkg, boolean fromClick) {
        if (pkg == null) {
            return;
        }
        AdRecordHelper.recordInstalled(pkg, null);
        if (fromClick) {
            ActionLogger.logInstalled(context, pkg);
        }
    }
}
