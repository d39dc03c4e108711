/*
 * Receives a request's data together with a status and an error code, as WeatherRequestManager
 * reports them.
 */
package com.weather.sdk.forecaweather.request;

public interface ResultCallback<T> {
    void onResult(T data, int resultStatus,int errorCode);
}
