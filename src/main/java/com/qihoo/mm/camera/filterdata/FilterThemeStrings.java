/*
 * Holds a filter theme's localized names and descriptions, read by Gson as maps from the "name"
 * and "des" JSON objects, and is Serializable for Java serialization. fromJson yields null for a
 * missing file, empty text or invalid JSON. The getters turn each map into a single string through
 * LocalizedTextUtil.localize.
 */
package com.qihoo.mm.camera.filterdata;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.qihoo.mm.camera.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class FilterThemeStrings implements Serializable {
    private static final boolean DEBUG = false;
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = -1361354631947840774L;
    private static final String TAG = "FilterThemeStrings";

    @SerializedName("name")
    public Map<String, String> mThemeFullNames;

    @SerializedName("des")
    public Map<String, String> mThemeDescs;

    /**
     * Returns null for a null or missing file; otherwise parses its UTF-8 text.
     */
    public static FilterThemeStrings fromJson(File file) {
        FilterThemeStrings result = null;
        if (file != null && file.exists()) {
            StringBuilder sb = FileUtils.readFileToString(file, "UTF-8");
            result = fromJson(sb.toString());
        }
        return result;
    }

    public static FilterThemeStrings fromJson(String serializedContent) {
        System.currentTimeMillis();
        if (!TextUtils.isEmpty(serializedContent)) {
            try {
                Gson gson = new Gson();
                FilterThemeStrings item = gson.fromJson(serializedContent, FilterThemeStrings.class);
                return item;
            } catch (Exception e) {
            }
        }
        return null;

    }

    /**
     * Passes mThemeDescs to localize as it stands, null included when the JSON had no "des"
     * object.
     */
    public String getThemeDesc() {
        return LocalizedTextUtil.localize(mThemeDescs);
    }

    /**
     * Returns an empty string when the JSON lacked a "name" object.
     */
    public String getThemeFullName() {
        if (mThemeFullNames == null) {
            return "";
        } else {
            return LocalizedTextUtil.localize(mThemeFullNames);
        }
    }

    @Override
    public String toString() {
        return "FilterThemeStrings{" +
                ", mThemeDescs=" + mThemeDescs +
                ", mThemeFullNames=" + mThemeFullNames +
                '}';
    }
}
