/*
 * Plain holder for a place that CityParser fills from the keys id, area, province, name, tz_name
 * and tz, the last turned into a float offset; toString only formats the fields for logging.
 */
package com.weather.sdk.forecaweather.model;

public class CityInfo {
    public String cityId;
    public String areaName;
    public String provinceName;
    public String cityName;
    public String timeZoneName;
    public float timeZoneOffset;

    @Override
    public String toString() {
        return "City{" +
                "id=" + cityId +
                ", area='" + areaName + '\'' +
                ", province='" + provinceName + '\'' +
                ", name='" + cityName + '\'' +
                ", timeZoneName='" + timeZoneName + '\'' +
                ", timeZoneOffset='" + timeZoneOffset + '\'' +
                '}';
    }
}
