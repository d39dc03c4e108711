/*
 * Base class that lets subclasses build an action-only intent and ask the package manager, through
 * the SDK context, whether an activity resolves for it and whether that activity is exported.
 */
package com.seltarix.lockscreen.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.seltarix.lockscreen.sdk.LockScreenSdk;

public abstract class ActivityIntentHelper {
    protected Intent newActionIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    /**
     * Returns false for a null intent, a null package manager or no match. MATCH_DEFAULT_ONLY
     * limits matches to activities that declare the default category.
     */
    protected boolean hasActivity(Intent intent) {
        boolean result = false;
        if (intent != null) {
            PackageManager manager = LockScreenSdk.getInstance().getContext().getPackageManager();
            if (manager != null) {
                ResolveInfo resolveInfo = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Stricter than hasActivity, because the resolved activity must also carry activity info
     * marked exported. A match usable only inside its own app returns false.
     */
    protected boolean isActivityExported(Intent intent) {
        boolean result = false;
        if (intent != null) {
            PackageManager manager = LockScreenSdk.getInstance().getContext().getPackageManager();
            if (manager != null) {
                ResolveInfo resolveInfo = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null && resolveInfo.activityInfo != null
                        && resolveInfo.activityInfo.exported) {
                    result = true;
                }
            }
        }
        return result;
    }
}
