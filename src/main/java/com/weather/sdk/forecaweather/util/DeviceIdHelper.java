package com.weather.sdk.forecaweather.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdHelper {
    /** The ANDROID_ID, or "" without a context. */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
