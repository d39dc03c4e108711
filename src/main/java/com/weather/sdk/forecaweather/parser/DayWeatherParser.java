/*
 * Turns daily-forecast JSON into a list of DayWeather, one per object in the top-level weather
 * array, each stamped with the top-level day_version. serializedJson is set only when at least one
 * day was read.
 */
package com.weather.sdk.forecaweather.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.weather.sdk.forecaweather.model.DayWeather;
import com.weather.sdk.forecaweather.util.ValueParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析日报
 */

public class DayWeatherParser extends BaseParser<List<DayWeather>> {
    public DayWeatherParser(String data) {
        super(data);
    }

    public DayWeatherParser(JSONObject json) {
        super(json);
    }

    public List<DayWeather> parse() {
        List<DayWeather> result = null;
        // Malformed text is swallowed, which leaves json null for the text constructor, so the
        // result is null.
        if (!TextUtils.isEmpty(source)){
            try {
                json = new JSONObject(source);
            } catch (JSONException ignore) {}
        }
        if (json != null) {
            String day_version = json.optString("day_version");
            JSONArray array = json.optJSONArray("weather");
            // No weather array gives null, while an array gives a list, possibly empty;
            // WeatherCache.fillMissing treats both the same and reloads.
            if (array != null) {
                result = new ArrayList<>();
                JSONObject temp;
                for (int i = 0; i < array.length(); i++) {
                    temp = array.optJSONObject(i);
                    // Elements that are not objects are skipped, so a 7-element array with one
                    // string in it gives 6 days, kept in array order.
                    if (temp != null){
                        DayWeather day = new DayWeather();
                        day.version = day_version;
                        day.timestamp = temp.optInt("dt");
                        day.minTemperature = temp.optInt("tn");
                        day.maxTemperature = temp.optInt("tx");
                        day.summary = temp.optString("s");
                        // Float fields are read as strings and parsed by ValueParser.parseFloat
                        // with the model's -1 as the fallback; the optInt defaults play the same
                        // part for the int fields.
                        day.precipitation = ValueParser.parseFloat(temp.optString("pr"),day.precipitation);
                        day.maxWindSpeed = ValueParser.parseFloat(temp.optString("wsx"),day.maxWindSpeed);
                        day.windDirection = temp.optString("wn");
                        day.precipitationProbability = temp.optInt("pp",day.precipitationProbability);
                        day.tempProfile = temp.optInt("tp",day.tempProfile);
                        day.sunrise = temp.optString("rise");
                        day.sunset = temp.optString("set");
                        day.dayLength = temp.optInt("dl",day.dayLength);
                        day.cloudAmount = temp.optInt("ca");
                        day.moonPhase = temp.optInt("mp",day.moonPhase);
                        day.moonrise = temp.optString("mrise");
                        day.moonset = temp.optString("mset");
                        day.uvIndex = temp.optInt("uv",day.uvIndex);
                        result.add(day);
                    }
                }
                // serializedJson is therefore non-null only when the returned list is non-empty.
                if (result.size() > 0){
                    serializedJson = json.toString();
                }
            }
        }
        return result;
    }
}
