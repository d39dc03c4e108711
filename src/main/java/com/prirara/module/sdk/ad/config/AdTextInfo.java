package com.prirara.module.sdk.ad.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Text-only ad content the server gives for a position.
 */
public class AdTextInfo implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("des")
    public String des;
    @SerializedName("btnName")
    public String btnName;
    @SerializedName("creatives")
    public String creatives;
}
