/*
 * Holds a filter's localized full names and descriptions, read by Gson as maps from the "name" and
 * "des" JSON objects. fromJson returns null for a missing file, for empty text or when parsing
 * fails.
 */
package com.qihoo.mm.camera.filterdata;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.qihoo.mm.camera.utils.FileUtils;

import java.io.File;
import java.util.Map;

public class FilterStrings {
    private static final boolean DEBUG = false;
    private static final String TAG = "FilterStrings";

    /**
     * Either map is null when its key is absent from the JSON; FilterResources checks for null
     * before localizing.
     */
    @SerializedName("name")
    public Map<String, String> mFullname;

    @SerializedName("des")
    public Map<String, String> mDescs;

    /**
     * Reads the whole file as UTF-8 and passes the text to fromJson(String).
     */
    public static FilterStrings fromJson(File file) {
        FilterStrings result = null;
        if (file != null && file.exists()) {
            StringBuilder sb = FileUtils.readFileToString(file, "UTF-8");
            result = FilterStrings.fromJson(sb.toString());
        }
        return result;
    }

    /**
     * Empty text and any Gson exception both give null, so callers cannot tell the two cases
     * apart.
     */
    public static FilterStrings fromJson(String serializedContent) {
        System.currentTimeMillis();
        if (!TextUtils.isEmpty(serializedContent)) {
            try {
                Gson gson = new Gson();
                FilterStrings item = gson.fromJson(serializedContent, FilterStrings.class);
                return item;
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "FilterStrings{" +
                ", mDescs=" + mDescs +
                ", mFullname=" + mFullname +
                '}';
    }
}
