/*
 * Describes one downloadable picture and its local state, and converts it to and from the JSON
 * objects the picture list is kept in. The download and load code update retryCount, decodeError,
 * canReach and md5 on the object in place, then persist it through toJson. fromJson fills in
 * defaults for missing keys, so partial entries still load.
 */
package com.seltarix.pic;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicInfo {
    /**
     * Raised once per timed-out attempt in PicLoader.downloadWithRetry. An item with no md5 and
     * more than 3 retries is no longer picked for loading.
     */
    public int retryCount = 0;
    /**
     * Set when the downloaded bytes give no image bounds; such items are never picked for loading.
     */
    public boolean decodeError = false;
    /**
     * Cleared when the server answers with a code from 401 to 598. Only reachable items are
     * preloaded or picked.
     */
    public boolean canReach = true;
    //file name
    public String fileName;
    //显示次数
    public int showTimes;
    //md5
    public String md5;
    //id
    public String id;
    //url
    public String url;
    //图片文件所在的目录路径
    public String dir;


    public static JSONObject toJson(PicInfo picInfo) {
        if (picInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // A null fileName leaves the key out, since JSONObject.put drops null values. fromJson
            // then reads the missing key as an empty string.
            json.put("file_name", picInfo.fileName);
            json.put("show_times", picInfo.showTimes);
            json.put("mRetry", picInfo.retryCount);
            json.put("mDecodeError", picInfo.decodeError);
            json.put("md5", picInfo.md5 == null ? "" : picInfo.md5);
            json.put("id", picInfo.id == null ? "" : picInfo.id);
            json.put("url", picInfo.url == null ? "" : picInfo.url);
            json.put("dir", picInfo.dir == null ? "" : picInfo.dir);
            json.put("mCanReach", picInfo.canReach);
        } catch (Throwable t) {
        }
        return json;
    }

    public static JSONArray toJsonArray(List<PicInfo> plist) {
        if (plist == null) {
            return null;
        }
        JSONArray jary = new JSONArray();
        for (PicInfo info : plist) {
            if (info != null) {
                JSONObject json = toJson(info);
                if (json != null) {
                    jary.put(json);
                }
            }
        }
        return jary;
    }

    public static PicInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        PicInfo info = new PicInfo();
        info.fileName = json.optString("file_name", "");
        // A missing show_times reads as -1, which findFirstPending treats like an unshown item. A
        // missing mCanReach reads as true.
        info.showTimes = json.optInt("show_times", -1);
        info.md5 = json.optString("md5", "");
        info.id = json.optString("id");
        info.url = json.optString("url");
        info.dir = json.optString("dir");
        info.retryCount = json.optInt("mRetry");
        info.decodeError = json.optBoolean("mDecodeError");
        info.canReach = json.optBoolean("mCanReach", true);
        return info;
    }

    /**
     * Null, empty or malformed JSON gives an empty list. Array entries that are not objects are
     * skipped.
     */
    public static List<PicInfo> listFromJson(String piclist) {
        List<PicInfo> list = new ArrayList<PicInfo>();
        if (!TextUtils.isEmpty(piclist)) {
            try {
                JSONArray jArray = new JSONArray(piclist);
                int len = jArray.length();
                for (int i = 0; i < len; i++) {
                    PicInfo p = fromJson(jArray.optJSONObject(i));
                    if (p != null) {
                        list.add(p);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return list;
    }

    public boolean hasMd5() {
        return !TextUtils.isEmpty(md5);
    }

    @Override
    public String toString() {
        return "PicInfo{" +
                "mFileName='" + fileName + '\'' +
                ", mShowTimes=" + showTimes +
                ", mMd5='" + md5 + '\'' +
                ", mId='" + id + '\'' +
                ", mUrl='" + url + '\'' +
                ", mDir='" + dir + '\'' +
                ", mRetry=" + retryCount +
                ", mDecodeError=" + decodeError +
                ", mCanReach=" + canReach +
                '}';
    }

    /**
     * Overwrites src with every field of oth except canReach, which keeps src's own value.
     */
    public static void copyFrom(PicInfo src, PicInfo oth) {
        src.fileName = oth.fileName;
        src.showTimes = oth.showTimes;
        src.md5 = oth.md5;
        src.id = oth.id;
        src.url = oth.url;
        src.dir = oth.dir;
        src.retryCount = oth.retryCount;
        src.decodeError = oth.decodeError;
    }
}
