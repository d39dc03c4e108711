/*
 * Plain holder for current conditions, filled by CurrentWeatherParser from the nested weather
 * object. windSpeed and humidity start at -1, and the parser passes that as the fallback, so -1
 * marks an absent value. The other numbers default to 0, which cannot tell an absent value from
 * zero.
 */
package com.weather.sdk.forecaweather.model;

public class CurrentWeather {
    public String currentVersion;//current.forecaweather version.
    public int cityId;
    public long timestamp;
    public int temperature ;//当前温度
    public String summary;//天气概述
    public int temperatureFeel ;//体感温度
    public float windSpeed = -1;//风速
    public String windDirection;//风向
    public int humidity = -1;
    public int pressure;//气压
    public int visibility;//能见度


    @Override
    public String toString() {
        return "CurrentWeather{" +
                "current_version=" + currentVersion +
                ", cityId=" + cityId +
                ", dt='" + timestamp + '\'' +
                ", t=" + temperature +
                ", s='" + summary + '\'' +
                ", tf=" + temperatureFeel +
                ", ws=" + windSpeed +
                ", wn='" + windDirection + '\'' +
                ", rh=" + humidity +
                ", p=" + pressure +
                ", v=" + visibility +
                '}';
    }
}
