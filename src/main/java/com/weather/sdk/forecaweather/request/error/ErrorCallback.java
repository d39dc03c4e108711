package com.weather.sdk.forecaweather.request.error;

public interface ErrorCallback {
    void onError(WeatherResponseError error);
}
