/*
 * Holds a sticker theme's localized full names and descriptions, each a map read by Gson from the
 * JSON keys name and desc and reduced to one string by LocalizedTextUtil.localize.
 * Sticker.getTheme loads it through fromJson(File), which reads the file as UTF-8 and passes the
 * text to fromJson(String).
 */
package com.qihoo.mm.camera.sticker;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.qihoo.mm.camera.filterdata.LocalizedTextUtil;
import com.qihoo.mm.camera.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public class StickerTheme implements Serializable {

    private static final boolean DEBUG = false;
    private static final String TAG = "StickerTheme";

    private static final long serialVersionUID = 3144443227950372490L;

    @SerializedName("name")
    public Map<String, String> mThemeFullNames;
    @SerializedName("desc")
    public Map<String, String> mThemeDescs;


    /**
     * A theme without a desc key yields an empty string instead of null.
     */
    public String getThemeDesc() {
        return mThemeDescs == null ? "" : LocalizedTextUtil.localize(mThemeDescs);
    }


    public String getThemeFullName() {
        return mThemeFullNames == null ? "" : LocalizedTextUtil.localize(mThemeFullNames);
    }

    /**
     * Returns null when the file is null or does not exist; otherwise the result depends on the
     * string parser.
     */
    public static StickerTheme fromJson(File strings) {
        StickerTheme ss = null;
        if (strings != null && strings.exists()) {
            String content = FileUtils.readFileToString(strings, "UTF-8").toString();
            ss = fromJson(content);
        }
        return ss;
    }

    /**
     * Returns null for empty input and also for JSON that Gson cannot parse, because the exception
     * is swallowed.
     */
    public static StickerTheme fromJson(String json) {
        System.currentTimeMillis();
        StickerTheme ss = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                ss = gson.fromJson(json, StickerTheme.class);
            } catch (Exception e) {
            }
        }
        return ss;
    }

    @Override
    public String toString() {
        return "StickerTheme{" +
                ", mThemeDescs=" + mThemeDescs +
                ", mThemeFullNames=" + mThemeFullNames +
                '}';
    }
}
