/*
 * Turns hourly-forecast JSON into a list of HourWeather, one per object in the top-level weather
 * array, each stamped with hour_version. serializedJson is set only when the list is non-empty.
 */
package com.weather.sdk.forecaweather.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.weather.sdk.forecaweather.model.HourWeather;
import com.weather.sdk.forecaweather.util.ValueParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析小时预报
 */

public class HourWeatherParser extends BaseParser<List<HourWeather>>{
    public HourWeatherParser(String data) {
        super(data);
    }

    public HourWeatherParser(JSONObject json) {
        super(json);
    }

    public List<HourWeather> parse() {
        List<HourWeather> result = null;
        // Malformed text is swallowed; with the text constructor json stays null and the result is
        // null.
        if (!TextUtils.isEmpty(source)){
            try {
                json = new JSONObject(source);
            } catch (JSONException ignore) {}
        }
        if (json != null){
            String hour_version = json.optString("hour_version");
            JSONArray array = json.optJSONArray("weather");
            // A missing weather array gives null, a present one a list that can be empty.
            if (array != null) {
                result = new ArrayList<>();
                JSONObject temp;
                for (int i = 0; i < array.length(); i++) {
                    temp = array.optJSONObject(i);
                    // Non-object elements are skipped, e.g. 24 elements with 2 nulls give 22
                    // hours.
                    if (temp != null){
                        HourWeather hour = new HourWeather();
                        hour.version = hour_version;
                        // dt is read with optInt and widened to long.
                        hour.timestamp = temp.optInt("dt");
                        hour.temperature = temp.optInt("t");
                        hour.temperatureFeel = temp.optInt("tf");
                        // The model's -1 is passed as the fallback for pr, ws, rh and tp, so a
                        // missing key keeps it; other numbers default to 0.
                        hour.precipitation = ValueParser.parseFloat(temp.optString("pr"),hour.precipitation);
                        hour.windSpeed = ValueParser.parseFloat(temp.optString("ws"),hour.windSpeed);
                        hour.windDirection = temp.optString("wn");
                        hour.humidity = temp.optInt("rh",hour.humidity);
                        hour.pressure = temp.optInt("p");
                        hour.tempProfile = temp.optInt("tp",hour.tempProfile);
                        hour.cloud = temp.optInt("c");
                        hour.summary = temp.optString("s");
                        result.add(hour);
                    }
                }
                if (result.size() > 0){
                    serializedJson = json.toString();
                }
            }
        }
        return result;
    }
}
