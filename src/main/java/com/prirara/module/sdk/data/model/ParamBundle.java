package com.prirara.module.sdk.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * The server's data map: extra request values per placement, and the api type they belong to.
 */
public class ParamBundle implements Serializable {
    @SerializedName("values")
    public Map<Integer, Map<String, String>> values;
    @SerializedName("type")
    public int type;
}
