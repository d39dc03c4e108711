package com.weather.sdk.forecaweather;

import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.model.CurrentWeather;
import com.weather.sdk.forecaweather.model.DayWeather;
import com.weather.sdk.forecaweather.model.HourWeather;

import java.util.List;

/**
 * One city's weather as the requests and the cache hand it on: city, current conditions, hourly
 * and daily lists. Valid when every part is there and both lists hold an entry.
 */
public class WeatherBundle {
    private CityInfo city;
    private CurrentWeather current;
    private List<HourWeather> hourly;
    private List<DayWeather> daily;

    public boolean isValid() {
        return city != null && current != null && hourly != null && !hourly.isEmpty()
                && daily != null && !daily.isEmpty();
    }

    public CityInfo getCity() { return city; }
    public void setCity(CityInfo city) { this.city = city; }
    public CurrentWeather getCurrent() { return current; }
    public void setCurrent(CurrentWeather current) { this.current = current; }
    public List<HourWeather> getHourly() { return hourly; }
    public void setHourly(List<HourWeather> hourly) { this.hourly = hourly; }
    public List<DayWeather> getDaily() { return daily; }
    public void setDaily(List<DayWeather> daily) { this.daily = daily; }

    // the same parts under the names the requests use
    public CityInfo getCityInfo() { return city; }
    public void setCityInfo(CityInfo city) { this.city = city; }
    public CurrentWeather getCurrentWeather() { return current; }
    public void setCurrentWeather(CurrentWeather current) { this.current = current; }
    public List<HourWeather> getHourWeathers() { return hourly; }
    public void setHourWeathers(List<HourWeather> hourly) { this.hourly = hourly; }
    public List<DayWeather> getDayWeathers() { return daily; }
    public void setDayWeathers(List<DayWeather> daily) { this.daily = daily; }
}
