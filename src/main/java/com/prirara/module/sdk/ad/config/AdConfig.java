package com.prirara.module.sdk.ad.config;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prirara.module.sdk.adconfig.AdInfo2;
import com.prirara.module.sdk.bean.AdvInfo;
import com.prirara.module.sdk.data.config.PlacementConfig;
import com.prirara.module.sdk.data.model.ParamBundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer for a placement, as cached in memory and on disk: the placement config
 * plus the data map, the request policy, the request/response times and the ids of the ads
 * already shown.
 */
public class AdConfig extends PlacementConfig {
    private static final Gson GSON = new Gson();

    @SerializedName("mid")
    private int mid;
    @SerializedName("dataMap")
    public ParamBundle dataMap;
    @SerializedName("config")
    public Policy policy;
    @SerializedName("requestTime")
    public long requestTime;
    @SerializedName("responseTime")
    public long responseTime;
    /** Seconds the config stays fresh; 0 takes the cache default. */
    @SerializedName("ttl")
    public int ttl;
    @SerializedName("updated")
    private List<String> updatedIds;

    /** How often a placement may be requested. */
    public static class Policy implements Serializable {
        @SerializedName("version")
        public int version;
        /** Requests a day per placement; 0 or less means no limit. */
        @SerializedName("limit")
        public int limit;
    }

    public List<AdvInfo> getAds() {
        return getAdvList();
    }

    public List<AdInfo2> getMaterials() {
        return getAdInfoList();
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public PlacementConfig getPlacementConfig() {
        return this;
    }

    public List<String> getUpdatedIds() {
        if (updatedIds == null) {
            updatedIds = new ArrayList<>();
        }
        return updatedIds;
    }

    public void addUpdatedId(String adid) {
        if (!getUpdatedIds().contains(adid)) {
            getUpdatedIds().add(adid);
        }
    }

    /** A deep copy, so what the copy's caller changes never reaches the cache. */
    public AdConfig copy() {
        AdConfig copy = GSON.fromJson(GSON.toJson(this), AdConfig.class);
        return copy;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(GSON.toJson(this));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
