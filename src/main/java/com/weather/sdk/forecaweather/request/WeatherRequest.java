/*
 * Volley request for the getWeather endpoint that returns a city's weather as a WeatherBundle.
 * With result code 0 and a JSONObject as data, the city, current, hour and day parsers all read
 * from that object directly. The bundle is returned even when some parts are missing. The parsed
 * city and each non-empty weather part are then written to WeatherCache, with the parts written
 * only after the city write succeeds. Code 1 becomes an error carrying 1, null data gives 6,
 * non-object data gives 7, and other codes pass through.
 */
package com.weather.sdk.forecaweather.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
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

public class WeatherRequest extends BaseWeatherRequest<WeatherBundle> {
    public WeatherRequest(RequestAppInfo appInfo, Map<String, String> params, Response.Listener<WeatherBundle> listener, Response.ErrorListener errorListener) {
        super(appInfo, weatherUrl(), params, listener, errorListener);
    }

    public static String weatherUrl(){
        return  System.getProperty("weather.api.url", "https://weather-api.example/") + "index/getWeather?uiver=%s&ver=%s";
    }
    @Override
    protected Response<WeatherBundle> buildResponse(ResponseHolder.Result resp, NetworkResponse response,Cache.Entry entry) {
        if (resp.code == 0 || resp.code ==  1) {
            if(resp.code ==  0){
                if (resp.data == null) {
                    return Response.error(new WeatherResponseError().setErrorCode(6));
                } else if (resp.data instanceof JSONObject) {
                    JSONObject json = (JSONObject) resp.data;
                    List<HourWeather> hourWeathers = new ArrayList<HourWeather>();
                    List<DayWeather> dayWeathers = new ArrayList<DayWeather>();
                    CurrentWeather currentWeather = null;
                    // Unlike LocationCityRequest, the weather parts are read from the top-level
                    // object rather than from a nested "weather" object.
                    CityParser cityParser = new CityParser(json);
                    // cityInfo may be null here. The bundle is still built and returned, and
                    // caching is skipped.
                    CityInfo cityInfo= cityParser.parse();
                    CurrentWeatherParser currentParser = new CurrentWeatherParser(json.optJSONObject("current"));
                    currentWeather = currentParser.parse();
                    HourWeatherParser hourParser=new HourWeatherParser(json.optJSONObject("hour"));
                    List<HourWeather> hourWeatherList=hourParser.parse();
                    if(null!=hourWeatherList){
                        hourWeathers.addAll(hourWeatherList);
                    }
                    DayWeatherParser dayParser=new DayWeatherParser(json.optJSONObject("day"));
                    List<DayWeather> dayWeatherList=dayParser.parse();
                    if(null!=dayWeatherList){
                        dayWeathers.addAll(dayWeatherList);
                    }

                    WeatherBundle result=new WeatherBundle();
                    result.setCityInfo(cityInfo);
                    result.setCurrentWeather(currentWeather);
                    result.setHourWeathers(hourWeathers);
                    result.setDayWeathers(dayWeathers);

                    // params is the map passed to the constructor. With no parsed city nothing is
                    // cached, and the weather parts are written only when the city write returns
                    // true.
                    boolean cityCacheResult=cityInfo!=null?WeatherCache.saveCity(params.get("id"),cityParser.getSerializedJson()):false;
                    if(cityCacheResult){
                        if (currentWeather != null) {
                            WeatherCache.saveCurrent(cityInfo.cityId,currentParser.getSerializedJson());
                        }
                        if(null!=hourWeathers && !hourWeathers.isEmpty()){
                            WeatherCache.saveHourly(cityInfo.cityId,hourParser.getSerializedJson());
                        }
                        if(null!=dayWeathers && !dayWeathers.isEmpty()){
                            WeatherCache.saveDaily(cityInfo.cityId,dayParser.getSerializedJson());
                        }
                    }
                    // The success entry is parsed from the response headers; the entry argument is
                    // not used.
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new WeatherResponseError().setErrorCode(7));
                }
            }else{
                // This reaches the error listener as a WeatherResponseError with code 1, which
                // fetchWeatherWithCache answers from the cache.
                return Response.error(new WeatherResponseError().setErrorCode(1));
            }
        } else {
            return Response.error(new WeatherResponseError().setErrorCode(resp.code));
        }
    }
}
