package com.qihoo.mm.camera.applock.helper;

import android.os.Build;

import java.util.Locale;

/**
 * Manufacturer Util for vendor custom flags.
 */
public class ManufacturerUtil {
    
    /**
     * Check the manufacturer of the android device with input flag value. 
     * Such as huawei, xiaomi etc.
     */
    public static boolean isManufacturer(String manuName) {
        // Compares the lowercased manufacturer exactly, so manuName must be passed in lowercase.
        return Build.MANUFACTURER.toLowerCase(Locale.US).equals(manuName);
    }

}
