package com.qihoo360.mobilesafe.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id the app reports: the ANDROID_ID, "" when there is none.
 */
public class DeviceIdUtils {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
