package com.weather.sdk.forecaweather.util;

public class ValueParser {
    public static float toFloat(String value) {
        return parseFloat(value, 0f);
    }

    public static float parseFloat(String value, float def) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
