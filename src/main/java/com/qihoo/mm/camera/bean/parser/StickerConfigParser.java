/*
 * Parses the sticker configuration response into a GoodsResponse. The top-level "types" array
 * becomes keywords, and the decoded "data" object's filter, sticker and collage arrays become
 * goods lists through GoodsParser.parseGoodsArray. "types" sits outside the encoded payload, so it
 * is read as plain JSON before any decoding.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.bean.GoodsResponse;
import com.qihoo.mm.liba.Liba;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerConfigParser {
    /**
     * Returns null only for empty input or unparseable top-level JSON. Otherwise the response
     * carries the "ret" status, and keywords and goods are filled only when status is 0. A payload
     * that fails to decode leaves the goods lists unset but keeps keywords.
     */
    public static GoodsResponse parseStickerConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        GoodsResponse goodsResponse = null;
        try {
            JSONObject jSONObject = new JSONObject(json);
            int status = jSONObject.optInt("ret");
            goodsResponse = new GoodsResponse();
            goodsResponse.status = status;
            if (status == 0) {
                goodsResponse.keywords = parseStringList(jSONObject.optJSONArray("types"));

                JSONObject data = decodeJsonObject(jSONObject.optString("data"));
                if (data != null) {
                    JSONArray filters = data.optJSONArray("filter");
                    JSONArray stickers = data.optJSONArray("sticker");
                    JSONArray collages = data.optJSONArray("collage");
                    // Each array is optional; a missing one leaves its goods field unset rather
                    // than empty.
                    if (filters != null) {
                        goodsResponse.filterGoods = GoodsParser.parseGoodsArray(filters);
                    }
                    if (stickers != null) {
                        goodsResponse.stickerGoods = GoodsParser.parseGoodsArray(stickers);
                    }
                    if (collages != null) {
                        goodsResponse.collageGoods = GoodsParser.parseGoodsArray(collages);
                    }
                }
            }
        } catch (Exception e) {
        }
        return goodsResponse;
    }

    /**
     * Always returns a list, empty for a null or empty array, with empty strings dropped.
     */
    private static List<String> parseStringList(JSONArray jSONArray) {
        List<String> arrayList = new ArrayList();
        if (jSONArray != null && jSONArray.length() > 0) {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                String type = jSONArray.optString(i);
                if (!TextUtils.isEmpty(type)) {
                    arrayList.add(type);
                }
            }
        }
        return arrayList;
    }

    private static JSONObject decodeJsonObject(String data) {
        // The payload is encoded unless encryption is switched off
        if (ApiUrls.encryptMode != 0) {
            data = Liba.decode(data);
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
