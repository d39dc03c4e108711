package com.weather.sdk.forecaweather.request;

import org.json.JSONObject;

/**
 * Holds request switches shared by all requests.
 */
public class RequestConfig {
    private static JSONObject config=null;

    /**
     * The setting weather.extra.query, empty by default; shouldEncrypt() checks it for "&test=1".
     */
    public static String getExtraQuery() {
        return System.getProperty("weather.extra.query", "");
    }
}
