/*
 * Converts wind speeds given in km/h to m/s or mi/h, rounded half up to one decimal, and formats a
 * speed with the label of the unit stored by WindUnitPrefs.
 */
package com.qihoo.mm.camera.ui.weather;

import java.math.BigDecimal;

public final class WindSpeeds {
    public static float kmhToMps(float sourceSpeed) {
        // 36 km/h gives 10.0; 20 km/h gives 5.555… and rounds to 5.6.
        return BigDecimal.valueOf(sourceSpeed * 1000f / 3600f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float kmhToMph(float sourceSpeed) {
        return BigDecimal.valueOf(sourceSpeed / 1.609344f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String getUnitLabel(WindType type) {
        if (type == null)
            type = WindUnitPrefs.getWindUnit();
        return type == WindType.MilePerH ? "mi/h" :
                type == WindType.KmPerH ? "km/h" : "m/s";
    }

    public static String formatWind(float kmh) {
        WindType type = WindUnitPrefs.getWindUnit();
        StringBuilder sb = new StringBuilder();
        if (type == WindType.MilePerH)
            sb.append(kmhToMph(kmh));
        else if (type == WindType.MPerS)
            sb.append(kmhToMps(kmh));
        else
            sb.append(kmh);
        // No space separates number and label, and the km/h branch appends the unrounded float, so
        // 12.5 km/h reads 12.5km/h.
        return sb.append(getUnitLabel(type)).toString();
    }
}
