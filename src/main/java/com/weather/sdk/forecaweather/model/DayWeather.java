/*
 * Plain holder for one forecast day, filled by DayWeatherParser from one element of the weather
 * array; version carries the same top-level day_version for every day of a list.
 */
package com.weather.sdk.forecaweather.model;

public class DayWeather {
    public String version;//day.forecaweather version.
    public int cityId;
    /**
     * Read with optInt from "dt" and widened to long.
     */
    public long timestamp;
    public int minTemperature;//最低温度
    public int maxTemperature;//最高温度
    public String summary;//天气概述
    /**
     * Fields that start at -1 (precipitation, maxWindSpeed, precipitationProbability, tempProfile,
     * dayLength, moonPhase, uvIndex) have that value passed to the parser as the fallback, so -1
     * means the key was absent; temperatures and cloudAmount default to 0 and have no such marker.
     */
    public float precipitation = -1;//总降雨量
    public float maxWindSpeed = -1;//最大风速
    public String windDirection;//主风向
    public int precipitationProbability = -1;//降雨概率
    public int tempProfile = -1;//温度档
    public String sunrise;//日出时间
    public String sunset;//日落时间
    public int dayLength = -1;//日长度
    public int cloudAmount;//云量
    public int moonPhase = -1;//月相
    public String moonrise;//月出时间
    public String moonset;//月落时间
    public int uvIndex = -1;//紫外线


    @Override
    public String toString() {
        return "DayWeather{" +
                "version=" + version +
                ", cityId=" + cityId +
                ", dt='" + timestamp + '\'' +
                ", tn=" + minTemperature +
                ", tx=" + maxTemperature +
                ", s='" + summary + '\'' +
                ", pr=" + precipitation +
                ", wsx=" + maxWindSpeed +
                ", wn='" + windDirection + '\'' +
                ", pp=" + precipitationProbability +
                ", tp=" + tempProfile +
                ", rise='" + sunrise + '\'' +
                ", set='" + sunset + '\'' +
                ", dl=" + dayLength +
                ", ca=" + cloudAmount +
                ", mp=" + moonPhase +
                ", mrise='" + moonrise + '\'' +
                ", mset='" + moonset + '\'' +
                ", uv=" + uvIndex +
                '}';
    }
}
