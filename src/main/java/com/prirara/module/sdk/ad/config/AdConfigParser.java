package com.prirara.module.sdk.ad.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's json into an {@link AdConfig}.
 */
public class AdConfigParser {
    private static final Gson GSON = new Gson();

    /** Null when the json is not an ad config. */
    public static AdConfig parse(Context context, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json.toString(), AdConfig.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** Adds adid to the config json's list of shown ads. */
    public static void markUpdated(JSONObject json, String adid) {
        if (json == null || adid == null) {
            return;
        }
        try {
            JSONArray updated = json.optJSONArray("updated");
            if (updated == null) {
                updated = new JSONArray();
                json.put("updated", updated);
            }
            for (int i = 0; i < updated.length(); i++) {
                if (adid.equals(updated.optString(i))) {
                    return;
                }
            }
            updated.put(adid);
        } catch (JSONException e) {
        }
    }
}
