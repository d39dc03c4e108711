package com.weather.sdk.forecaweather.request.error;

import com.android.volley.VolleyError;

/**
 * A weather request failure with the SDK's error code (see VolleyErrorMapper).
 */
public class WeatherResponseError extends VolleyError {
    private int errorCode;

    public WeatherResponseError() {
    }

    public WeatherResponseError(Throwable cause) {
        super(cause);
    }

    public WeatherResponseError setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
