/*
 * Turns city JSON text or an object into a CityInfo and, when it has an id, keeps a rebuilt JSON
 * holding only the known fields.
 */
package com.weather.sdk.forecaweather.parser;

import android.text.TextUtils;

import com.weather.sdk.forecaweather.model.CityInfo;
import com.weather.sdk.forecaweather.util.ValueParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析地点信息
 */

public class CityParser extends BaseParser<CityInfo>{

    public CityParser(String data) {
        super(data);
    }

    public CityParser(JSONObject json) {
        super(json);
    }

    public CityInfo parse() {
        CityInfo city = null;
        // Text input wins over a JSONObject; malformed text is ignored, which leaves json null for
        // the text constructor, so parse returns null.
        if (!TextUtils.isEmpty(source)){
            try {
                json = new JSONObject(source);
            } catch (JSONException ignore) {}
        }
        if (json != null){
            // Any JSON object yields a CityInfo, even one with none of the keys, whose strings are
            // then "" from optString.
            city = new CityInfo();
            city.cityId = json.optString("id");
            city.areaName = json.optString("area");
            city.provinceName = json.optString("province");
            city.cityName = json.optString("name");
            city.timeZoneName = json.optString("tz_name");
            city.timeZoneOffset = ValueParser.toFloat(json.optString("tz"));
            // Only with an id is json replaced by a new object of the six known keys, so
            // serializedJson drops any other keys and holds tz as the parsed float rather than the
            // original string.
            if (!TextUtils.isEmpty(city.cityId)){
                json = new JSONObject();
                try {
                    json.put("id",city.cityId);
                    json.put("area",city.areaName);
                    json.put("province",city.provinceName);
                    json.put("name",city.cityName);
                    json.put("tz_name",city.timeZoneName);
                    json.put("tz",city.timeZoneOffset);
                    serializedJson = json.toString();
                } catch (JSONException ignore) {
                }
            }
        }
        return city;
    }
}
