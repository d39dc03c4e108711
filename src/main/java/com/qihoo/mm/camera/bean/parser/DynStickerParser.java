/*
 * Turns a dynamic-sticker server response into a DynStickerGroupList. parseDynStickerResult checks
 * "ret", passes the "data" string to decodeJsonArray, then walks the array through parseGroupList,
 * parseGroup, parseItemList and parseItem. The payload goes through Liba.decode whenever the
 * shared static ApiUrls.encryptMode is nonzero, so that mode must match how the server sent the
 * response. Each group's set id is copied into every item it holds, so an item can be traced back
 * to its group. Any parse error at the top level gives null rather than an exception.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.bean.DynStickerGroupList;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.liba.Liba;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynStickerParser {
    /**
     * Returns null for null or empty input, a "ret" other than 0, a payload that does not decode
     * to the expected array, or any exception while parsing. A missing "ret" counts as success
     * because optInt gives 0. On success, category holds the response's "lately_ver".
     */
    public static DynStickerGroupList parseDynStickerResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(json);
            if (jSONObject.optInt("ret") == 0) {
                JSONArray data = decodeJsonArray(jSONObject.optString("data"));
                String latelyVersion = jSONObject.optString("lately_ver");
                if (data != null) {

                    DynStickerGroupList dynStickerGroupList = new DynStickerGroupList();
                    dynStickerGroupList.groups = parseGroupList(data);
                    dynStickerGroupList.category = latelyVersion;
                    return dynStickerGroupList;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The decoded payload must be a JSON object, and the groups are read from its
     * "pola_livingsticker" array. A missing key or a non-array value gives null, which makes
     * parseDynStickerResult return null.
     */
    private static JSONArray decodeJsonArray(String data) {
        if (ApiUrls.encryptMode != 0) {
            data = Liba.decode(data);
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(data);
            return jSONObject != null ? jSONObject.optJSONArray("pola_livingsticker") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null array gives null and an empty array gives an empty list. Entries that are not JSON
     * objects come back null from optJSONObject and are dropped, so list indexes need not match
     * array indexes.
     */
    public static List<DynStickerGroup> parseGroupList(JSONArray jSONArray) throws JSONException {
        List<DynStickerGroup> arrayList;
        if (jSONArray != null) {
            arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                DynStickerGroup group = parseGroup(jSONArray.optJSONObject(i));
                if (group != null) {
                    arrayList.add(group);
                }
            }
        } else {
            arrayList = null;
        }
        return arrayList;
    }

    public static DynStickerGroup parseGroup(JSONObject jSONObject) throws JSONException {
        DynStickerGroup dynStickerGroup = null;
        if (jSONObject != null) {
            dynStickerGroup = new DynStickerGroup();
            dynStickerGroup.id = jSONObject.optString("activity");
            dynStickerGroup.setId = jSONObject.optString("set_id");
            dynStickerGroup.zipUrl = jSONObject.optString("coin");
            dynStickerGroup.iconImg = jSONObject.optString("icon_img");
            dynStickerGroup.name = jSONObject.optString("name");
            dynStickerGroup.likeNum = jSONObject.optString("like_num");
            dynStickerGroup.downNum = jSONObject.optString("down_num");
            // This runs after setId is assigned because parseItemList copies that value into each
            // item; moving it earlier would pass the field's unset value to every item.
            dynStickerGroup.dataList = parseItemList(jSONObject.optJSONArray("zip"), dynStickerGroup.setId);
        }
        return dynStickerGroup;
    }

    public static DynStickerItem parseItem(JSONObject jSONObject, String setId) throws JSONException {
        DynStickerItem dynStickerItem = null;
        if (jSONObject != null) {
            // Each field is filled on its own through opt getters, so a missing key leaves "" for
            // strings and 0 for numbers instead of failing the item.
            dynStickerItem = new DynStickerItem();
            dynStickerItem.setId = setId;
            dynStickerItem.imgName = jSONObject.optString("img_name");
            dynStickerItem.zipName = jSONObject.optString("zip_name");
            dynStickerItem.fileSize = jSONObject.optLong("upload_time");
            dynStickerItem.id = jSONObject.optString("id");
            dynStickerItem.zipSize = jSONObject.optLong("zip_size");
            dynStickerItem.version = jSONObject.optInt("lately");
        }
        return dynStickerItem;
    }

    /**
     * Same null and empty rules as parseGroupList, so a group with no "zip" array keeps a null
     * dataList, not an empty one.
     */
    public static List<DynStickerItem> parseItemList(JSONArray jSONArray, String setId) throws JSONException {
        List<DynStickerItem> arrayList;
        if (jSONArray != null) {
            arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                DynStickerItem item = parseItem(jSONArray.optJSONObject(i), setId);
                if (item != null) {
                    arrayList.add(item);
                }
            }
        } else {
            arrayList = null;
        }
        return arrayList;
    }
}
