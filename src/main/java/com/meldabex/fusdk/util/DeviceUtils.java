/*
 * Reports whether the build model and brand both match fixed strings, ignoring case. The constants
 * are the receivers, so null build fields give false.
 */
package com.meldabex.fusdk.util;

import android.os.Build;

public class DeviceUtils {
    public static boolean isNexus5X() {
        return "Nexus 5X".equalsIgnoreCase(Build.MODEL) && "google".equalsIgnoreCase(Build.BRAND);
    }
}
