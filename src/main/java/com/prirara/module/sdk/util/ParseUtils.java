package com.prirara.module.sdk.util;

public class ParseUtils {
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float parseFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A rating on the given scale brought to 0..max; with no scale the rating is only kept in 0..max. */
    public static float clamp(float value, float scale, float max) {
        float v = scale > 0 ? value * max / scale : value;
        return Math.max(0, Math.min(v, max));
    }
}
