package com.qihoo360.mobilesafe.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.mm.camera.filterdata.CameraPicQuality;
import com.qihoo.mm.camera.loader.local.LocalZipType;
import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * The app's default settings file.
 */
public class SharedPrefs {
    public static final String PREFS_NAME = "camera_prefs";
    private static final String KEY_PIC_QUALITY = "key_settings_pic_quality";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The picture quality chosen in the settings; HIGH until one is chosen. */
    public static CameraPicQuality getPicQuality(Context context) {
        return CameraPicQuality.values()[getInt(context, KEY_PIC_QUALITY, CameraPicQuality.HIGH.ordinal())];
    }

    public static void setPicQuality(Context context, CameraPicQuality quality) {
        putInt(context, KEY_PIC_QUALITY, quality.ordinal());
    }

    /** The version of the local zip of this type last unpacked; 0 when none was. */
    public static int getLastVersion(LocalZipType zipType) {
        return getInt(AppContextHolder.getContext(), zipType.sharepref_key, 0);
    }

    public static void setLastVersion(LocalZipType zipType, int version) {
        putInt(AppContextHolder.getContext(), zipType.sharepref_key, version);
    }
}
