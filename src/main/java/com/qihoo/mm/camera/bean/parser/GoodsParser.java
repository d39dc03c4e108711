/*
 * Maps a goods-list server response, or an already-decoded JSON array, to Goods objects.
 * parseGoodsList checks "ret", decodes the "data" payload into a JSON array (through Liba.decode
 * when ApiUrls.encryptMode is nonzero), and hands it to parseGoodsArray, which fills one entry at
 * a time through parseGoods. parseGoodsArray and parseGoods are public. The home-config,
 * sticker-config and home-data parsers call them for sections that are already plain JSON, which
 * skips the decode step.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.liba.Liba;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsParser {
    /**
     * Returns null for empty input, a non-zero "ret", a payload that will not decode to an array,
     * or any exception. Otherwise it returns the list, which may be empty.
     */
    public static List<Goods> parseGoodsList(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jSONObject = new JSONObject(json);
                if (jSONObject.optInt("ret") == 0) {
                    JSONArray data = decodeJsonArray(jSONObject.optString("data"));
                    if (data != null) {
                        return parseGoodsArray(data);
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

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
     * A null array gives null and an empty array an empty list. Entries that are not objects are
     * skipped.
     */
    public static List<Goods> parseGoodsArray(JSONArray jSONArray) throws JSONException {
        List<Goods> arrayList;
        if (jSONArray != null) {
            arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                Goods goods = parseGoods(jSONArray.optJSONObject(i));
                if (goods != null) {
                    arrayList.add(goods);
                }
            }
        } else {
            arrayList = null;
        }
        return arrayList;
    }

    public static Goods parseGoods(JSONObject jSONObject) throws JSONException {
        Goods goods = null;
        if (jSONObject != null) {
            goods = new Goods();
            goods.id = jSONObject.optString("id");
            goods.set_id = jSONObject.optString("set_id");
            goods.name = jSONObject.optString("name");
            goods.des = jSONObject.optString("des");
            // optDouble gives NaN for a missing or non-numeric price, and the float cast keeps
            // NaN, so code that compares or formats price must expect it.
            goods.price = (float) jSONObject.optDouble("price");
            goods.breviary = jSONObject.optString("breviary");
            goods.img = jSONObject.optString("img");
            goods.num = jSONObject.optInt("num");
            goods.zip = jSONObject.optString("zip");
            goods.other = jSONObject.optString("other");
            goods.like_num = jSONObject.optString("like_num");
            goods.buy_num = jSONObject.optString("buy_num");
            goods.coin = jSONObject.optInt("coin");

            // The optional "imgs" object supplies a base value plus "name" and "sub" arrays. When
            // the object is absent, or an array is missing or empty, the matching field is left
            // unset rather than set to an empty list.
            JSONObject imgs = jSONObject.optJSONObject("imgs");
            if (imgs != null) {
                goods.imgs_base = imgs.optString("base");
                JSONArray array = imgs.optJSONArray("name");
                if (array != null && array.length() > 0) {
                    goods.imgs_name = parseNameList(array);
                }
                array = imgs.optJSONArray("sub");
                if (array != null && array.length() > 0) {
                    goods.imgs_subfilter = SubfilterParser.toSubfilterList(array);
                }
            }
        }
        return goods;
    }

    /**
     * Empty strings are dropped, so the result can be shorter than the array. The caller has
     * already checked that the array is non-null.
     */
    private static List<String> parseNameList(JSONArray jSONArray) {
        List<String> arrayList = new ArrayList();
        int length = jSONArray.length();
        for (int i = 0; i < length; i++) {
            String name = jSONArray.optString(i);
            if (!TextUtils.isEmpty(name)) {
                arrayList.add(name);
            }
        }
        return arrayList;
    }
}
