package com.qihoo.mm.camera.lockscreen.helper;

import android.app.Activity;

import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.seltarix.lockscreen.util.LockScreenLauncher;

/**
 * Whether the home dialog, the second ask to turn the lock screen on, may show: only when the
 * guide itself cannot show, the lock screen is still off and the dialog has not shown before.
 */
public class LockScreenHelper {
    static final String KEY_HOME_DIALOG_SHOWN = "key_lock_screen_home_dialog_shown";

    public static boolean shouldShowGuide(Activity activity, boolean canShowLockScreen) {
        return !canShowLockScreen && !LockScreenLauncher.isEnabled(false)
                && !SharedPrefs.getBoolean(activity, KEY_HOME_DIALOG_SHOWN, false);
    }

    public static void setGuideShown(Activity activity) {
        SharedPrefs.putBoolean(activity, KEY_HOME_DIALOG_SHOWN, true);
    }
}
