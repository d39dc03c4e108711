/*
 * Detects vendor-customized Android builds from build fields and system properties. Each public
 * check is static and reads those values at call time.
 */
package com.seltarix.lockscreen.device;

import android.os.SystemProperties;

public class RomUtils {
    private static String model = android.os.Build.MODEL;
    private static String brand = android.os.Build.BRAND;

    /**
     * True when the version-name property equals v5, v6 or v7 ignoring case. Otherwise it falls
     * back to the build-field checks, which also covers an absent property, since the default
     * string matches none of those versions.
     */
    public static boolean isMiui() {
        String miuiv = SystemProperties.get("ro.miui.ui.version.name", "unkonw");
        return (miuiv != null && (miuiv.equalsIgnoreCase("v5") ||
                miuiv.equalsIgnoreCase("v6") ||
                miuiv.equalsIgnoreCase("v7") ||
                isMiuiDevice()));
    }

    /**
     * Tests display, model, device, manufacturer and product in turn and returns true on the first
     * match. Catching NoSuchFieldError lets it go on to the remaining fields when DISPLAY cannot
     * be read.
     */
    private static boolean isMiuiDevice() {
        boolean result = true;
        String DISPLAY = null;
        try {
            DISPLAY = android.os.Build.DISPLAY;
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
        if (DISPLAY != null && DISPLAY.toUpperCase().contains("MIUI")) {
            return result;
        }
        if (android.os.Build.MODEL != null && android.os.Build.MODEL.contains("MI-ONE")) {
            return result;
        }
        if (android.os.Build.DEVICE != null && android.os.Build.DEVICE.contains("mione")) {
            return result;
        }
        if (android.os.Build.MANUFACTURER != null && android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return result;
        }
        if (android.os.Build.PRODUCT != null && android.os.Build.PRODUCT.contains("mione")) {
            return result;
        }
        return false;
    }

    /**
     * Matches the lower-cased brand by substring and falls back to the version-property check
     * otherwise.
     */
    public static boolean isHuawei() {
        return android.os.Build.BRAND.toLowerCase().contains("huawei")
                || android.os.Build.BRAND.toLowerCase().contains("honor")
                || isEmui();
    }

    // true when the EmotionUI version is at least 2.3
    private static boolean isEmui() {
        boolean result = false;
        String emuiv = SystemProperties.get("ro.build.version.emui", "unkonw");
        if (emuiv != null) {
            // The property must look like prefix_version with the expected prefix. With no
            // underscore or with another prefix, the result stays false.
            String ss[] = emuiv.split("_");
            if (ss.length > 1) {
                if (ss[0].equalsIgnoreCase("EmotionUI")) {
                    String vs[] = ss[1].split("\\.");
                    String bs[] = "2.3".split("\\.");

                    // Only as many parts as the shorter version has are compared. For example, 3.0
                    // gives 3>2, true; 2.3.1 gives 2==2 and 3==3, true; 2.2 gives 3 below 3 is
                    // false; "2" compares only 2==2, true. A non-numeric part returns false.
                    int length = vs.length > bs.length ? bs.length : vs.length;
                    for (int i = 0; i < length; i++) {
                        try {
                            int vi = Integer.valueOf(vs[i]);
                            int bi = Integer.valueOf(bs[i]);
                            if (vi == bi) {
                                continue;
                            }
                            return vi > bi;
                        } catch (NumberFormatException e) {
                            return result;
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A null manufacturer returns false, and otherwise the manufacturer must equal the tested name
     * ignoring case.
     */
    public static boolean isSmartisan() {
        return android.os.Build.MANUFACTURER != null
                && android.os.Build.MANUFACTURER.equalsIgnoreCase("smartisan");
    }
}
