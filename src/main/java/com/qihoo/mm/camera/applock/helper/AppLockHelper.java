package com.qihoo.mm.camera.applock.helper;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.mm.camera.applock.ui.ApplockStartAppGuideDialogActivity;
import com.qihoo.security.library.applock.policy.AppLockPolicy;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * The app lock guide on the home screen: offered while app lock is off, until it has been
 * declined three times (the guide screen counts the declines).
 */
public class AppLockHelper {
    private static final int MAX_DECLINES = 3;

    public static boolean shouldShowGuide() {
        return !AppLockPolicy.isEnabled(AppContextHolder.getContext())
                && AppLockGuidePrefs.getNoEnableTimes() < MAX_DECLINES;
    }

    public static void showGuide(Activity activity) {
        activity.startActivity(new Intent(activity, ApplockStartAppGuideDialogActivity.class));
    }
}
