/*
 * Turns a face-swap server response into a FaceSwapGroupList. It checks "ret", decodes the "data"
 * string into a JSON array, and maps each entry to a FaceSwapGroup whose "sub" array becomes its
 * items. Liba.decode is applied to the payload only when ApiUrls.encryptMode is nonzero. Each
 * group's set id is copied into every item it contains, and top-level parse errors are reported as
 * null.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.bean.FaceSwapGroupList;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.liba.Liba;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceSwapParser {
    /**
     * Returns null on empty input, on a "ret" other than 0 (a missing "ret" counts as 0), on a
     * payload that is not a JSON array after decoding, or on any exception. On success, category
     * receives "lately_ver".
     */
    public static FaceSwapGroupList parseFaceSwapResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject(json);
            if (jSONObject.optInt("ret") == 0) {
                JSONArray data = decodeJsonArray(jSONObject.optString("data"));
                String latelyVersion = jSONObject.optString("lately_ver");
                if (data != null) {

                    FaceSwapGroupList faceSwapGroupList = new FaceSwapGroupList();
                    faceSwapGroupList.groups = parseGroupList(data);
                    faceSwapGroupList.category = latelyVersion;
                    return faceSwapGroupList;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The decoded payload itself must be a top-level JSON array; a JSON object or malformed text
     * gives null.
     */
    private static JSONArray decodeJsonArray(String data) {
        if (ApiUrls.encryptMode != 0) {
            data = Liba.decode(data);
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null array yields null and an empty one an empty list. Non-object entries are skipped, so
     * the list can be shorter than the array.
     */
    public static List<FaceSwapGroup> parseGroupList(JSONArray jSONArray) throws JSONException {
        List<FaceSwapGroup> arrayList;
        if (jSONArray != null) {
            arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                FaceSwapGroup group = parseGroup(jSONArray.optJSONObject(i));
                if (group != null) {
                    arrayList.add(group);
                }
            }
        } else {
            arrayList = null;
        }
        return arrayList;
    }

    public static FaceSwapGroup parseGroup(JSONObject jSONObject) throws JSONException {
        FaceSwapGroup faceSwapGroup = null;
        if (jSONObject != null) {
            faceSwapGroup = new FaceSwapGroup();
            faceSwapGroup.setId = jSONObject.optString("set_id");
            faceSwapGroup.setName = jSONObject.optString("set_name");
            // setId must be read before this call because parseItemList stamps it on every item.
            faceSwapGroup.items = parseItemList(jSONObject.optJSONArray("sub"), faceSwapGroup.setId);
        }
        return faceSwapGroup;
    }

    public static FaceSwapItem parseItem(JSONObject jSONObject, String setId) throws JSONException {
        FaceSwapItem faceSwapItem = null;
        if (jSONObject != null) {
            faceSwapItem = new FaceSwapItem();
            faceSwapItem.id = jSONObject.optString("id");
            faceSwapItem.setId = setId;
            faceSwapItem.name = jSONObject.optString("name");
            faceSwapItem.smallImg = jSONObject.optString("small_img");
            faceSwapItem.zip = jSONObject.optString("zip");
            faceSwapItem.zipSize = jSONObject.optLong("zip_size");
            faceSwapItem.hot = jSONObject.optInt("hot");
            // hot and sortScore read as 0 when missing. Nothing here sorts by sortScore, so the
            // order follows the server array.
            faceSwapItem.sortScore = jSONObject.optLong("sort_score");
        }
        return faceSwapItem;
    }

    /**
     * Unlike parseGroupList, an empty "sub" array also gives null rather than an empty list, so a
     * group's items may be null in either case.
     */
    public static List<FaceSwapItem> parseItemList(JSONArray jSONArray, String setId) throws JSONException {
        List<FaceSwapItem> arrayList = null;
        if (jSONArray != null && jSONArray.length() > 0) {
            arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                FaceSwapItem item = parseItem(jSONArray.optJSONObject(i), setId);
                if (item != null) {
                    arrayList.add(item);
                }
            }
        }
        return arrayList;
    }
}
