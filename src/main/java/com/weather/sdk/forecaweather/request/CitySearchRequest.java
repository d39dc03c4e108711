/*
 * Volley request that posts a search term to the searchCity endpoint and turns the reply into a
 * list of CityInfo. buildResponse accepts only result code 0 with a JSONArray as data. Each array
 * element that is a JSON object goes through CityParser, and an empty resulting list is reported
 * as error code 4.
 */
package com.weather.sdk.forecaweather.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.parser.CityParser;
import com.weather.sdk.forecaweather.parser.ResponseHolder;
import com.weather.sdk.forecaweather.request.error.WeatherResponseError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySearchRequest extends BaseWeatherRequest<List<CityInfo>> {

    public CitySearchRequest(RequestAppInfo appInfo, Map<String, String> params, Response.Listener<List<CityInfo>> listener, Response.ErrorListener errorListener) {
        super(appInfo, searchCityUrl(), params, listener, errorListener);
    }

    public static String searchCityUrl(){
        // Returns a template with two %s slots that BaseWeatherRequest fills. The base comes from
        // the weather.api.url system property, with a built-in default.
        return  System.getProperty("weather.api.url", "https://weather-api.example/") + "index/searchCity?uiver=%s&ver=%s";
    }

    @Override
    protected Response<List<CityInfo>> buildResponse(ResponseHolder.Result resp, NetworkResponse response,Cache.Entry cacheEntry) {
        if (resp.code == 0) {
            if (resp.data instanceof JSONArray) {
                JSONArray data = (JSONArray) resp.data;
                if (data != null) {
                    List<CityInfo> citys = new ArrayList();
                    // Elements that are not JSON objects are logged and skipped. An array holding
                    // only such elements therefore ends as error 4, the same as an empty array.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject city = null;
                        try {
                            city = data.getJSONObject(i);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        if (city != null) {
                            citys.add(new CityParser(city).parse());
                        }
                    }
                    if (citys.isEmpty()) {
                        return Response.error(new WeatherResponseError().setErrorCode(4));
                    } else {
                        // The cache entry is parsed again from the response headers rather than
                        // taken from the cacheEntry argument.
                        return Response.success(citys, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } else {
                    return Response.error(new WeatherResponseError().setErrorCode(resp.code));
                }
            } else {
                // Data that is missing or not an array also yields 4, while a non-zero code is
                // passed through unchanged as the error code.
                return Response.error(new WeatherResponseError().setErrorCode(4));
            }
        } else {
            return Response.error(new WeatherResponseError().setErrorCode(resp.code));
        }
    }
}
