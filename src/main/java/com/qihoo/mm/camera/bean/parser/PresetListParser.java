/*
 * Turns a server response whose "data" field holds a JSON array into a list of CategoryItem
 * presets. parse follows the same envelope rules as OutsideConfigParser: "ret" must be 0, and
 * "data" is passed through Liba.decode only when ApiUrls.encryptMode is nonzero. decodeArray,
 * toPresetList and toPreset each return null rather than throw when their input is unusable.
 * toPresetList and toPreset are public, so already-parsed arrays can be mapped without the
 * envelope.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.bean.CategoryItem;
import com.qihoo.mm.liba.Liba;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetListParser {
    /**
     * A missing "ret" reads as 0 and passes. Every exception is swallowed, and null then means "no
     * presets" as well as "bad response".
     */
    public static List<CategoryItem> parse(String input) {
        List<CategoryItem> list = null;

        if(!TextUtils.isEmpty(input)) {
            try {
                JSONObject json = new JSONObject(input);

                if (json.optInt("ret") == 0) {
                    String data = json.optString("data");
                    if(data != null) {
                        JSONArray dataJson = decodeArray(data);
                        if(dataJson != null) {
                            list = toPresetList(dataJson);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return list;
    }

    /**
     * Returns null, not an empty list, for a null or zero-length array. Entries that are not
     * objects give null from optJSONObject and are skipped. For example, [{"id":"a"}, 5] yields a
     * one-item list.
     */
    public static List<CategoryItem> toPresetList(JSONArray json) throws JSONException {
        List<CategoryItem> list = null;

        if(json != null) {
            final int size = json.length();
            if(size > 0) {
                list = new ArrayList<>();

                CategoryItem preset;
                JSONObject jobj;
                for (int i = 0; i < size; i++) {
                    jobj = json.optJSONObject(i);
                    preset = toPreset(jobj);
                    if(preset != null) {
                        list.add(preset);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Any parse failure, including a body that is a JSON object rather than an array, returns null
     * silently.
     */
    private static JSONArray decodeArray(String rawBody) {
        String body;
        if (ApiUrls.encryptMode != 0) {
            body = Liba.decode(rawBody);
        } else {
            body = rawBody;
        }
        if (!TextUtils.isEmpty(body)) {
            try {
                return new JSONArray(body);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Missing keys become empty strings. A null object gives null, which toPresetList uses to skip
     * the entry.
     */
    public static CategoryItem toPreset(JSONObject json) throws JSONException {
        CategoryItem preset = null;

        if(json != null) {
            preset = new CategoryItem();
            preset.id = json.optString("id");
            preset.name = json.optString("name");
            preset.des = json.optString("des");
            preset.img = json.optString("img");
        }

        return preset;
    }
}
