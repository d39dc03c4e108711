package com.prirara.module.sdk.util;

import android.content.Context;

public class IdentityUtils {
    /** The device id the ad module reports: the Android id. */
    public static String getDeviceId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }
}
