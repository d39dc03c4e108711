package com.prirara.module.sdk.view.background;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Background style, or click tracker, of a banner ad as the server sends it.
 */
public class BannerData implements Serializable {
    @SerializedName("color")
    public String color;
    @SerializedName("image")
    public String image;
    @SerializedName("url")
    public String url;
}
