/*
 * Turns current-conditions JSON into a CurrentWeather, taking current_version from the top level
 * and every other value from the nested weather object.
 */
package com.weather.sdk.forecaweather.parser;

import android.text.TextUtils;

import com.weather.sdk.forecaweather.model.CurrentWeather;
import com.weather.sdk.forecaweather.util.ValueParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析实况
 */

public class CurrentWeatherParser extends BaseParser<CurrentWeather> {
    public CurrentWeatherParser(String data) {
        super(data);
    }

    public CurrentWeatherParser(JSONObject json) {
        super(json);
    }

    public CurrentWeather parse() {
        // Malformed text is ignored, so with the text constructor json stays null and the result
        // is null.
        if (!TextUtils.isEmpty(source)){
            try {
                json = new JSONObject(source);
            } catch (JSONException ignore) {}
        }
        if (json != null){
            CurrentWeather result = new CurrentWeather();
            result.currentVersion = json.optString("current_version");
            JSONObject temp = json.optJSONObject("weather");
            // Without a weather object the result is null, even when the JSON itself parsed.
            if (temp != null){
                // dt is read with optInt and widened to long.
                result.timestamp = temp.optInt("dt");
                result.temperature = temp.optInt("t");
                result.summary = temp.optString("s");
                result.temperatureFeel = temp.optInt("tf");
                // The wind speed string goes through ValueParser.parseFloat with -1 as the
                // fallback, and rh uses -1 as its optInt default, keeping the model's absent
                // markers.
                result.windSpeed = ValueParser.parseFloat(temp.optString("ws"),result.windSpeed);
                result.windDirection = temp.optString("wn");
                result.humidity = temp.optInt("rh",result.humidity);
                result.pressure = temp.optInt("p");
                result.visibility = temp.optInt("v");
                // The whole input is serialized, including keys this parser does not read.
                serializedJson = json.toString();
                return result;
            }
        }
        return null;
    }
}
