package com.prirara.module.ads.banner;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the banner key for the screen state. A key may be a json object of keys by state, as slot
 * conditions are: "0" screen on, "1" screen off, "defKey" otherwise; a plain key serves both.
 */
public class AdvKeyHelper {
    public String checkKeyByScreen(String key, boolean screenOn) {
        if (key == null || !key.trim().startsWith("{")) {
            return key;
        }
        try {
            JSONObject json = new JSONObject(key);
            String value = json.optString(screenOn ? "0" : "1");
            return !TextUtils.isEmpty(value) ? value : json.optString("defKey", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
