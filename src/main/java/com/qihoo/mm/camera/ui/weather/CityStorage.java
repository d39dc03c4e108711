/*
 * Persists weather cities in shared preferences as JSON arrays of objects with id and name, under
 * two keys: a list of user-added cities and a one-element array for the located city. Each reader
 * parses the stored string again on every call. A missing or unparsable value yields an empty list
 * or null. getAllCities puts the located city first, followed by the saved ones, and
 * getLocatingOrFirstCity falls back from the located city to the first saved one.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.Context;

import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityStorage {


    /**
     * 加载自定义城市
     */
    public static List<ACity> loadCities(Context context) {
        List<ACity> cities = new LinkedList<ACity>();
        // A missing key gives an empty array; if an entry fails to parse, the cities added before
        // it are kept and returned as a partial list.
        String cityJSON = SharedPrefs.getString(context, "sp_key_cities");
        try {
            JSONArray array = cityJSON != null ? new JSONArray(cityJSON) : new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                cities.add(new ACity(obj.getString("id"), obj.getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * 获取定位城市，没有则返回第一个自定义城市
     */
    public static ACity getLocatingOrFirstCity(Context context) {
        final ACity localCity = getLocatingCity(context);
        if (localCity == null) {
            return getFirstSavedCity(context);
        }
        return localCity;
    }

    public static ACity getFirstSavedCity(Context context) {
        final String cityJSON = SharedPrefs.getString(context, "sp_key_cities");
        ACity city = null;
        try {
            JSONArray array = cityJSON != null ? new JSONArray(cityJSON) : new JSONArray();
            if (0 < array.length()) {
                JSONObject obj = array.getJSONObject(0);
                city = new ACity(obj.getString("id"), obj.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return city;
    }

    /**
     * Overwrites any earlier located city with a one-element array, so only the newest location is
     * kept; area is stored next to id and name.
     */
    public static void saveLocatingCity(Context context, String id, String name, String area) {
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("name", name);
            obj.put("area", area);
            array.put(obj);
            SharedPrefs.putString(context, "sp_key_locating_city", array.toString());
        } catch (JSONException localJSONException) {
        }
    }

    public static ACity getLocatingCity(Context context) {
        String cityJSON = SharedPrefs.getString(context, "sp_key_locating_city");
        ACity city = null;
        try {
            JSONArray array = cityJSON != null ? new JSONArray(cityJSON) : new JSONArray();
            if (0 < array.length()) {
                JSONObject obj = array.getJSONObject(0);
                // area is read with optString, so entries without it still load, while a missing
                // id or name throws and leaves the result null.
                city = new ACity(obj.getString("id"), obj.getString("name"), obj.optString("area"));
                city.type = ACity.ACityType.LOCATING;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return city;
    }

    /**
     * The two sources are joined without comparing ids, so the result holds the located city (if
     * any) followed by every saved entry.
     */
    public static List<ACity> getAllCities(Context context) {
        List<ACity> cities = new LinkedList<ACity>();
        ACity city = getLocatingCity(context);
        if (city != null) {
            cities.add(city);
        }
        cities.addAll(loadCities(context));
        return cities;
    }
}
