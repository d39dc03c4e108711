package com.qihoo.mm.camera.lockscreen.helper;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.mm.camera.lockscreen.ui.ChargingSettingActivity;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.seltarix.lockscreen.util.LockScreenLauncher;

/**
 * The lock (charging) screen guide on the home screen: offered once, while the lock screen is off,
 * and it opens the lock screen settings.
 */
public class LockScreenManager {
    private static final String KEY_GUIDE_SHOWN = "key_lock_screen_guide_shown";
    private static final LockScreenManager INSTANCE = new LockScreenManager();

    public static LockScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean canShow(Activity activity) {
        return !SharedPrefs.getBoolean(activity, KEY_GUIDE_SHOWN, false) && !LockScreenLauncher.isEnabled(false);
    }

    public void show(Activity activity) {
        SharedPrefs.putBoolean(activity, KEY_GUIDE_SHOWN, true);
        activity.startActivity(new Intent(activity, ChargingSettingActivity.class));
    }
}
