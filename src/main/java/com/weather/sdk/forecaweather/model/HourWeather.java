/*
 * Plain holder for one forecast hour, filled by HourWeatherParser from one element of the weather
 * array, with version set from the top-level hour_version.
 */
package com.weather.sdk.forecaweather.model;

public class HourWeather {
    public String version;//hour.forecaweather version.
    public int cityId;
    public long timestamp;
    public int temperature;//当前温度
    public String summary;//天气概述
    public int temperatureFeel;//体感温度
    /**
     * precipitation, windSpeed, humidity and tempProfile start at -1, which the parser passes as
     * the fallback, so -1 marks an absent key; pressure, cloud and temperatures default to 0.
     */
    public float precipitation = -1;//降雨量
    public float windSpeed = -1;//风速
    public String windDirection;//风向
    public int humidity = -1;//相对湿度
    public int pressure;//气压
    public int tempProfile = -1;//温度档
    public int cloud;//云量


    @Override
    public String toString() {
        return "HourWeather{" +
                "version=" + version +
                ", cityId=" + cityId +
                ", dt='" + timestamp + '\'' +
                ", t=" + temperature +
                ", s='" + summary + '\'' +
                ", tf=" + temperatureFeel +
                ", pr=" + precipitation +
                ", ws=" + windSpeed +
                ", wn='" + windDirection + '\'' +
                ", rh=" + humidity +
                ", p=" + pressure +
                ", tp=" + tempProfile +
                ", c=" + cloud +
                '}';
    }
}
