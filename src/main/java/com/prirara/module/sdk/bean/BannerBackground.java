/*
 * Holds banner refresh settings read from JSON, plus a local pid. It also throttles refreshes by
 * counting them in preferences, with one count and one window per network type.
 * isShouldCloseRefresh is called once per refresh attempt. It opens a one-hour window on the first
 * attempt and reports true once that window's limit has been used up.
 */
package com.prirara.module.sdk.bean;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.prirara.module.kit.tools.NetworkUtils;
import com.prirara.module.sdk.util.common.PrefUtils;

import java.io.Serializable;

/**
 * The keep annotation stops code shrinking from removing or renaming the class and its fields,
 * which Gson reads by reflection.
 */
@Keep
public class BannerBackground implements Serializable, Cloneable {

    /**
     * Builds the default settings: 5 refreshes per hour off wifi, 30 on wifi, and the refresh
     * switch off.
     */
    public static BannerBackground newInstance() {
        BannerBackground background = new BannerBackground();
        background.requestTimes = 5;
        background.pauseTime = 30;
        background.refreshInterval = 30;
        background.extraTimes = 0;
        background.refreshSwitch = 0;
        background.nonWifiTimes = 5;
        background.wifiTimes = 30;
        background.mopubKey = "YOUR_MOPUB_AD_UNIT_ID";
        return background;
    }

    /**
     * The JSON keys d1 to d7 and mopub_key map to the fields below; pid has no serialized name, so
     * Gson uses its field name.
     */
    @SerializedName("d1")
    private int requestTimes;

    @SerializedName("d2")
    private int pauseTime;

    @SerializedName("d3")
    private int refreshInterval;

    @SerializedName("d4")
    private int extraTimes;

    @SerializedName("d5")
    private int refreshSwitch;

    @SerializedName("d6")
    private int nonWifiTimes;

    @SerializedName("d7")
    private int wifiTimes;

    @SerializedName("mopub_key")
    private String mopubKey;

    private int pid;

    public int getRequestTimes() {
        return requestTimes;
    }

    public void setRequestTimes(int requestTimes) {
        this.requestTimes = requestTimes;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public int getExtraTimes() {
        return extraTimes;
    }

    public void setExtraTimes(int extraTimes) {
        this.extraTimes = extraTimes;
    }

    /**
     * Only a switch value of exactly 1 enables refresh; the default 0 and any other value mean
     * off.
     */
    public boolean isRefresh() {
        return refreshSwitch == 1;
    }

    public int getRefreshSwitch() {
        return refreshSwitch;
    }

    public void setRefreshSwitch(int refreshSwitch) {
        this.refreshSwitch = refreshSwitch;
    }

    public int getNonWifiTimes() {
        return nonWifiTimes;
    }

    public void setNonWifiTimes(int nonWifiTimes) {
        this.nonWifiTimes = nonWifiTimes;
    }

    public int getWifiTimes() {
        return wifiTimes;
    }

    public void setWifiTimes(int wifiTimes) {
        this.wifiTimes = wifiTimes;
    }

    public String getMopubKey() {
        return mopubKey;
    }

    public void setMopubKey(String mopubKey) {
        this.mopubKey = mopubKey;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Object.clone copies each field; all fields are primitives or a String, so the copy shares no
     * mutable state with the original.
     */
    @Override
    public BannerBackground clone() {
        BannerBackground clone = null;
        try {
            clone = (BannerBackground) super.clone();
        } catch (Throwable e) {

        }
        return clone;
    }

    /**
     * The %s is filled with 1 on wifi and 0 otherwise, so each network type keeps its own window
     * start and count.
     */
    private static final String REFRESH_TIME_ = "banner_refresh_time_%s";

    private static final String REFRESH_COUNT_ = "banner_refresh_count_%s";

    /**
     * Counts refreshes per network type (wifi / non-wifi) within an hour and
     * returns true once the limit for the current network type is reached.
     */
    public boolean isShouldCloseRefresh(Context context) {
        long currentTime = System.currentTimeMillis();
        boolean isWifi = NetworkUtils.isWifiConnected(context);
        int extras = 0;
        if (isWifi) {
            extras = 1;
        }
        int limitTimes = isWifi ? wifiTimes : nonWifiTimes;
        // A stored start of 0, or one more than an hour away in either direction, starts a new
        // window; Math.abs also counts a start up to an hour in the future as inside the window.
        if (Math.abs(currentTime - PrefUtils.get(context, String.format(REFRESH_TIME_, extras), 0l))
                < DateUtils.HOUR_IN_MILLIS) {
            //In one hour
            int times = PrefUtils.get(context, String.format(REFRESH_COUNT_, extras), 0);
            // On wifi the limit is 30: the first call stores count 1, and the next 29 calls raise
            // it to 30, all returning false; the 31st call within the hour returns true.
            if (times < limitTimes) {
                PrefUtils.put(context, String.format(REFRESH_COUNT_, extras), times + 1);
            } else {
                // The count is not raised here and the window start stays put, so refresh stays
                // closed until an hour has passed since the window began.
                return true;
            }
        } else {
            //record the first time
            PrefUtils.put(context, String.format(REFRESH_TIME_, extras), System.currentTimeMillis());
            // The call that opens a window counts as the first refresh in it.
            PrefUtils.put(context, String.format(REFRESH_COUNT_, extras), 1);
        }
        return false;
    }
}
