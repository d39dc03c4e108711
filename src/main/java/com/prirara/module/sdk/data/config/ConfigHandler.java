package com.prirara.module.sdk.data.config;

import com.prirara.module.sdk.data.source.AdSourceConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a settings json the ad server pushed (ACTION_CONFIG of MagicIntentService).
 */
public class ConfigHandler {
    public void handle(String result) {
        if (result == null || result.isEmpty()) {
            return;
        }
        try {
            AdSourceConfig.getInstance().update(new JSONObject(result));
        } catch (JSONException e) {
        }
    }
}
