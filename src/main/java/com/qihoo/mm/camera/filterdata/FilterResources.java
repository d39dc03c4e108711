/*
 * Holds one filter's metadata as read by Gson from JSON, plus the paths of two more JSON files
 * that hold its localized name, description and theme texts. fromJson reads a file or a string and
 * returns null rather than throwing when input is absent, empty or unparsable. The getters load
 * those files lazily on first use, cache the parsed object and pass its per-locale maps to
 * LocalizedTextUtil.localize, falling back to an empty string.
 */
package com.qihoo.mm.camera.filterdata;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.utils.FileUtils;

import java.io.File;

public class FilterResources {
    private static final boolean DEBUG = false;
    private static final String TAG = "FilterResources";

    @SerializedName("id")
    public String id;

    @SerializedName("shortname")
    public String mName;

    @SerializedName("series_id")
    public String mThemeId;

    @SerializedName("series")
    public String mThemeName;

    @SerializedName("thumbnail")
    public String mThumbnail;

    @SerializedName("t_pri")
    public int themePriority;

    @SerializedName("f_pri")
    public int filterPriority;

    /**
     * Fields without SerializedName use their own names as JSON keys under Gson's default naming;
     * FilterTempDataManager sets them directly.
     */
    public long addTime;

    /**
     * Path to a JSON file parsed by FilterStrings; null or empty means the full name and
     * description getters return empty strings.
     */
    public String stringsDir;

    public String themeDir;

    private FilterStrings mStrings;

    private FilterThemeStrings mThemeStrings;

    /**
     * Returns null for a null or missing file; otherwise hands the file's UTF-8 text to
     * fromJson(String).
     */
    public static FilterResources fromJson(File file) {
        FilterResources result = null;
        if (file != null && file.exists()) {
            StringBuilder sb = FileUtils.readFileToString(file, "UTF-8");
            result = FilterResources.fromJson(sb.toString());
        }
        return result;
    }

    /**
     * Any Gson failure is swallowed and null returned, so callers must expect null for malformed
     * JSON as well as for empty input.
     */
    public static FilterResources fromJson(String serializedContent) {
        System.currentTimeMillis();
        if (!TextUtils.isEmpty(serializedContent)) {
            try {
                Gson gson = new Gson();
                FilterResources item = gson.fromJson(serializedContent, FilterResources.class);
                return item;
            } catch (Exception e) {
            }
        }
        return null;

    }

    /**
     * Only a successful parse is cached. If the file is missing or invalid, mStrings stays null
     * and the file is read again on the next call.
     */
    private FilterStrings getStrings() {
        if (mStrings == null) {
            if (!TextUtils.isEmpty(stringsDir)) {
                mStrings = FilterStrings.fromJson(new File(stringsDir));
            }
        }
        return mStrings;
    }

    private FilterThemeStrings getThemeStrings() {
        if (mThemeStrings == null) {
            if (!TextUtils.isEmpty(themeDir)) {
                File themeFile = new File(themeDir);
                if (themeFile.exists()) {
                    mThemeStrings = FilterThemeStrings.fromJson(new File(themeDir));
                }
            }
        }
        return mThemeStrings;
    }

    public String getDescs() {
        // getStrings is called more than once here, but after a successful first load the later
        // calls return the cached object.
        if (getStrings() != null && getStrings().mDescs != null) {
            return LocalizedTextUtil.localize(getStrings().mDescs);
        }

        return "";
    }

    public String getFullname() {
        // The "id_origin" filter takes its full name from an app string resource instead of any
        // strings file.
        if (!TextUtils.isEmpty(id) && id.equals("id_origin")) {
            return LocaleManager.getInstance().getString(R.string.filter_original_full_name);
        } else if (getStrings() != null && getStrings().mFullname != null) {
            return LocalizedTextUtil.localize(getStrings().mFullname);
        }

        return "";
    }

    /**
     * Empty string when themeDir is unset, when the file is missing or when it fails to parse.
     */
    public String getThemeDescs() {
        FilterThemeStrings themeStrings = getThemeStrings();
        return themeStrings != null ? themeStrings.getThemeDesc() : "";
    }

    public String getThemeFullNames() {
        FilterThemeStrings themeStrings = getThemeStrings();
        return themeStrings != null ? themeStrings.getThemeFullName() : "";
    }

    @Override
    public String toString() {
        return "FilterResources{" +
                "id='" + id + '\'' +
                ", mName='" + mName + '\'' +
                ", mThemeId='" + mThemeId + '\'' +
                ", mThemeName='" + mThemeName + '\'' +
                ", mThumbnail='" + mThumbnail + '\'' +
                ", themePriority=" + themePriority +
                ", filterPriority=" + filterPriority +
                ", addTime=" + addTime +
                ", stringsDir='" + stringsDir + '\'' +
                ", themeDir='" + themeDir + '\'' +
                ", mStrings=" + mStrings +
                ", mThemeStrings=" + mThemeStrings +
                '}';
    }


}
