package com.prirara.module.sdk.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An ad a slot fetches itself over HTTP: the request it sends and how it ranks.
 */
public class AdRecord implements Serializable, Cloneable {
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
    @SerializedName("pkg")
    public String pkg;
    @SerializedName("priority")
    public int priority;
    @SerializedName("headers")
    public HashMap<String, String> headers;

    public AdRecord copy() {
        try {
            AdRecord copy = (AdRecord) super.clone();
            if (headers != null) {
                copy.headers = new HashMap<>(headers);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
