package com.weather.sdk.forecaweather.request;

import org.json.JSONObject;

/**
 * Holds request switches shared by all requests.
 */
public class RequestConfig {
    private static JSONObject config=null;

    /**
     * This always returns an empty string; shouldEncrypt() checks it for "&test=1".
     */
    public static String getExtraQuery() {
        return "";
    }
}
