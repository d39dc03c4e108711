package com.qihoo.mm.camera.lockscreen;

import android.content.Context;

import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.sdk.config.ConfigReader;
import com.seltarix.lockscreen.sdk.config.EmptyLockScreenConfig;
import com.seltarix.lockscreen.sdk.config.PrefsStore;

/**
 * The app's settings for the lock screen SDK: its preferences live in the app's settings file, its
 * remote values in the cloud config group "smartlock", and the smart lock (charging screen) is on
 * until the user turns it off.
 */
public class SmartLockConfig extends EmptyLockScreenConfig implements PrefsStore, ConfigReader {
    private static final SmartLockConfig INSTANCE = new SmartLockConfig();

    /** Starts the lock screen SDK; called once by the Application. */
    public static void init(Context context) {
        LockScreenSdk.getInstance().init(context.getApplicationContext(), INSTANCE).setListener(INSTANCE).setHelper(INSTANCE);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getLockScreenTypeKey() {
        return "key_smartlock_type";
    }

    @Override
    public LockScreenTypeEnum getDefaultLockScreenType() {
        return LockScreenTypeEnum.ACTIVITY;
    }

    @Override
    public String getSecondaryLockScreenTypeKey() {
        return "key_smartlock_secondary_type";
    }

    @Override
    public String getSmartBoostPrefKey() {
        return "key_smartboost_switch";
    }

    @Override
    public String getSmartBoostConfigKey() {
        return "key_smartboost_switch";
    }

    @Override
    public String getSmartLockPrefKey() {
        return "key_smartlock_switch";
    }

    @Override
    public String getSmartLockConfigKey() {
        return "key_smartlock_switch";
    }

    @Override
    public boolean getSmartLockDefault() {
        return true;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return CloudConfigManager.getIntConfig("smartlock", key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return getInt(key, defaultValue ? 1 : 0) == 1;
    }

    @Override
    public void putLong(Context context, String key, long value) {
        SharedPrefs.putLong(context, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return SharedPrefs.getLong(context, key, defaultValue);
    }

    @Override
    public void putBoolean(Context context, String key, boolean value) {
        SharedPrefs.putBoolean(context, key, value);
    }

    @Override
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SharedPrefs.getBoolean(context, key, defaultValue);
    }

    @Override
    public String getString(Context context, String name, String value) {
        return SharedPrefs.getString(context, name, value);
    }

    @Override
    public void putString(Context context, String name, String value) {
        SharedPrefs.putString(context, name, value);
    }
}
