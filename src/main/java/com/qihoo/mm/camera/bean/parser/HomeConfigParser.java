/*
 * Builds the GoodsPage for the home configuration response. The banner section is parsed here, and
 * the filter, sticker and collage sections are parsed as goods lists by GoodsParser. The "data"
 * string goes through Liba.decode when ApiUrls.encryptMode is nonzero and must decode to a JSON
 * object holding the four optional sections. parseBannerList is public and is also used by
 * HomeDataParser for its own banner array. Unlike the goods-list parsers, the top-level method
 * returns a page carrying the "ret" status even when parsing stops early.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.bean.FilterItem;
import com.qihoo.mm.camera.bean.GoodsPage;
import com.qihoo.mm.liba.Liba;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeConfigParser {
    /**
     * Returns null only for empty input or text that is not a JSON object. Otherwise a GoodsPage
     * comes back with status holding "ret", and title holds "data_ver" only when status is 0. A
     * failure partway through keeps whatever sections were already filled.
     */
    public static GoodsPage parseHomeConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        GoodsPage goodsPage = null;
        try {
            JSONObject jSONObject = new JSONObject(json);
            int status = jSONObject.optInt("ret");
            goodsPage = new GoodsPage();
            goodsPage.status = status;
            if (status == 0) {
                goodsPage.title = jSONObject.optString("data_ver");
                JSONObject data = decodeJsonObject(jSONObject.optString("data"));
                // A payload that fails to decode leaves every section field unset while status
                // stays 0.
                if (data != null) {
                    JSONObject bannerSection = data.optJSONObject("banner");
                    JSONObject filterSection = data.optJSONObject("filter");
                    JSONObject stickerSection = data.optJSONObject("sticker");
                    JSONObject collageSection = data.optJSONObject("collage");
                    // Each section is independent, and a missing one leaves its count and list
                    // unset. The count comes from the server's "count" value, not from the parsed
                    // list length, so the two can differ.
                    if (bannerSection != null) {
                        goodsPage.bannerCount = bannerSection.optInt("count");
                        goodsPage.banners = parseBannerList(bannerSection.optJSONArray("list"));
                    }
                    if (filterSection != null) {
                        goodsPage.filterCount = filterSection.optInt("count");
                        goodsPage.filterGoods = GoodsParser.parseGoodsArray(filterSection.optJSONArray("list"));
                    }
                    if (stickerSection != null) {
                        goodsPage.stickerCount = stickerSection.optInt("count");
                        goodsPage.stickerGoods = GoodsParser.parseGoodsArray(stickerSection.optJSONArray("list"));
                    }
                    if (collageSection != null) {
                        goodsPage.collageCount = collageSection.optInt("count");
                        goodsPage.collageGoods = GoodsParser.parseGoodsArray(collageSection.optJSONArray("list"));
                    }
                }
            }
        } catch (Exception e) {
        }
        return goodsPage;
    }

    /**
     * The decoded text must be a JSON object; anything else, or empty text, gives null.
     */
    private static JSONObject decodeJsonObject(String data) {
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

    /**
     * A null array gives null and an empty array an empty list. Entries that are not objects are
     * skipped, so banner order follows the array minus those gaps.
     */
    public static List<FilterItem> parseBannerList(JSONArray jSONArray) throws JSONException {
        List<FilterItem> arrayList;
        if (jSONArray != null) {
            arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                FilterItem banner = parseBanner(jSONArray.optJSONObject(i));
                if (banner != null) {
                    arrayList.add(banner);
                }
            }
        } else {
            arrayList = null;
        }
        return arrayList;
    }

    /**
     * Missing keys leave "" in string fields, 0 in num and NaN in price, because every read uses
     * an opt getter.
     */
    private static FilterItem parseBanner(JSONObject jSONObject) throws JSONException {
        FilterItem filterItem = null;
        if (jSONObject != null) {
            filterItem = new FilterItem();
            filterItem.thumbnail = jSONObject.optString("id");
            filterItem.icon = jSONObject.optString("banner_img");
            filterItem.title = jSONObject.optString("set_id");
            filterItem.description = jSONObject.optString("name");
            filterItem.img = jSONObject.optString("des");
            filterItem.price = (float) jSONObject.optDouble("price");
            filterItem.url = jSONObject.optString("breviary");
            filterItem.buyNum = jSONObject.optString("img");
            filterItem.num = jSONObject.optInt("num");
            filterItem.likeNum = jSONObject.optString("zip");
            filterItem.setId = jSONObject.optString("other");
            filterItem.id = jSONObject.optString("banner_id");
            filterItem.type = jSONObject.optString("type");

            // The "imgs" handling matches GoodsParser.parseGoods: an absent object, or a missing
            // or empty array, leaves the related fields unset.
            JSONObject imgs = jSONObject.optJSONObject("imgs");
            if (imgs != null) {
                filterItem.zip = imgs.optString("base");
                JSONArray array = imgs.optJSONArray("name");
                if (array != null && array.length() > 0) {
                    filterItem.tags = parseNameList(array);
                }
                array = imgs.optJSONArray("sub");
                if (array != null && array.length() > 0) {
                    filterItem.subfilters = SubfilterParser.toSubfilterList(array);
                }
            }
        }
        return filterItem;
    }

    /**
     * Drops empty strings, so the result can be shorter than the input. The caller must pass a
     * non-null array.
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
