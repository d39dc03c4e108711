package com.prirara.module.sdk.ad.policy;

import android.content.Context;

import com.prirara.module.sdk.ad.config.AdConfig;
import com.prirara.module.sdk.stat.counter.AdStats;

import org.json.JSONObject;

/**
 * The request policy the ad server sets: its version and the daily request limit per placement.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private int version;
    private int limit;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionParam() {
        return String.valueOf(version);
    }

    /** True once the placement was requested the policy's limit of times today. */
    public boolean isOverLimit(Context context, int mid) {
        return limit > 0 && AdStats.getRequestCount(context, mid) >= limit;
    }

    public void update(Context context, AdConfig.Policy policy, JSONObject json) {
        if (policy != null) {
            version = policy.version;
            limit = policy.limit;
        }
    }
}
