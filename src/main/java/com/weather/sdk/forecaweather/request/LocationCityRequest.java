/*
 * Volley request for the locationCity endpoint that returns a city and its weather as one
 * WeatherBundle. With result code 0 and a JSONObject as data, CityParser reads the city from the
 * top level. The current, hour and day parsers read their parts from the nested "weather" object.
 * After the bundle is built, the city and each non-empty weather part are written to WeatherCache
 * under the parsed city id, with the parts written only if saving the city succeeded. Null data, a
 * missing city or a missing weather object give error 3, non-object data gives 7, and any other
 * code is passed through.
 */
package com.weather.sdk.forecaweather.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.weather.sdk.forecaweather.WeatherBundle;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.model.CurrentWeather;
import com.weather.sdk.forecaweather.model.DayWeather;
import com.weather.sdk.forecaweather.model.HourWeather;
import com.weather.sdk.forecaweather.cache.WeatherCache;
import com.weather.sdk.forecaweather.parser.CityParser;
import com.weather.sdk.forecaweather.parser.CurrentWeatherParser;
import com.weather.sdk.forecaweather.parser.DayWeatherParser;
import com.weather.sdk.forecaweather.parser.HourWeatherParser;
import com.weather.sdk.forecaweather.parser.ResponseHolder;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LocationCityRequest extends BaseWeatherRequest<WeatherBundle> {
    public LocationCityRequest(RequestAppInfo appInfo,Map<String,String> params,Response.Listener<WeatherBundle> listener,Response.ErrorListener errorListener) {
        super(appInfo, locationCityUrl(),params,listener,errorListener);
    }

    public static String locationCityUrl(){
        // Template with two %s slots for the UI and app versions, on the base taken from the
        // weather.api.url system property.
        return  System.getProperty("weather.api.url", "https://weather-api.example/") + "index/locationCity?uiver=%s&ver=%s";
    }

    @Override
    protected Response<WeatherBundle> buildResponse(ResponseHolder.Result resp, NetworkResponse response,Cache.Entry cacheEntry) {
        if (resp.code == 0) {
            if (resp.data == null) {
                WeatherResponseError error = new WeatherResponseError().setErrorCode(3);
                return Response.error(error);
            } else if (resp.data instanceof JSONObject) {
                JSONObject json = (JSONObject) resp.data;
                JSONObject weatherJson=null;
                CityParser cityParser=null;
                CityInfo cityInfo=null;
                if (json != null) {
                    cityParser = new CityParser(json);
                    cityInfo= cityParser.parse();
                    // optJSONObject returns null when "weather" is absent or not an object, which
                    // leads to error 3 below.
                    weatherJson = json.optJSONObject("weather");
                }

                if (cityInfo != null && weatherJson!=null) {
                    List<HourWeather> hourWeathers = new ArrayList<HourWeather>();
                    List<DayWeather> dayWeathers = new ArrayList<DayWeather>();
                    CurrentWeather currentWeather = null;

                    // The parsers may get null sub-objects from optJSONObject. A null list from
                    // the hour or day parser leaves that list empty in the bundle, and the current
                    // weather may stay null.
                    CurrentWeatherParser currentParser = new CurrentWeatherParser(weatherJson.optJSONObject("current"));
                    currentWeather = currentParser.parse();
                    HourWeatherParser hourParser=new HourWeatherParser(weatherJson.optJSONObject("hour"));
                    List<HourWeather> hourWeatherList=hourParser.parse();
                    if(null!=hourWeatherList){
                        hourWeathers.addAll(hourWeatherList);
                    }
                    DayWeatherParser dayParser=new DayWeatherParser(weatherJson.optJSONObject("day"));
                    List<DayWeather> dayWeatherList=dayParser.parse();
                    if(null!=dayWeatherList){
                        dayWeathers.addAll(dayWeatherList);
                    }

                    WeatherBundle result=new WeatherBundle();
                    result.setCityInfo(cityInfo);
                    result.setCurrentWeather(currentWeather);
                    result.setHourWeathers(hourWeathers);
                    result.setDayWeathers(dayWeathers);

                    // Each parser's serialized JSON is what gets cached. When saveCity returns
                    // false, no weather part is cached, but the bundle is still returned as a
                    // success.
                    boolean cityCacheResult=WeatherCache.saveCity(cityInfo.cityId,cityParser.getSerializedJson());
                    if(cityCacheResult){
                        if (currentWeather != null) {
                            WeatherCache.saveCurrent(cityInfo.cityId,currentParser.getSerializedJson());
                        }
                        // hourWeathers is never null here, so only an empty list skips the hourly
                        // write; the daily check below works the same way.
                        if(null!=hourWeathers && !hourWeathers.isEmpty()){
                            WeatherCache.saveHourly(cityInfo.cityId,hourParser.getSerializedJson());
                        }
                        if(null!=dayWeathers && !dayWeathers.isEmpty()){
                            WeatherCache.saveDaily(cityInfo.cityId,dayParser.getSerializedJson());
                        }
                    }
                    // Unlike the other requests, this passes on the cacheEntry computed in
                    // parseNetworkResponse.
                    return Response.success(result, cacheEntry);
                } else {
                    WeatherResponseError error = new WeatherResponseError().setErrorCode(3);
                    return Response.error(error);
                }
            } else {
                return Response.error(new WeatherResponseError().setErrorCode(7));
            }

        } else {
            return Response.error(new WeatherResponseError().setErrorCode(resp.code));
        }
    }
}
