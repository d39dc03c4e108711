/*
 * Parses home-screen responses into one of two Response2 subclasses, chosen by the Type argument.
 * ContentResponse is built from a JSON object holding banner and card arrays, and
 * GoodsListResponse from a bare card array. decodeJson picks object or array from the first
 * character of the decoded payload, and parseData casts that result to the shape the requested
 * type needs. Banners are parsed by HomeConfigParser and each card's goods fields by
 * GoodsParser.parseGoods. parseData is an instance method, unlike the static entry points of the
 * other parsers.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.bean.Response2;
import com.qihoo.mm.camera.bean.ContentItem;
import com.qihoo.mm.camera.bean.ContentResponse;
import com.qihoo.mm.camera.bean.FilterItem;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.GoodsListResponse;
import com.qihoo.mm.liba.Liba;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeDataParser {
    /**
     * Returns null for blank input, malformed JSON, a non-zero "ret", an undecodable payload, an
     * unsupported type, or a payload whose shape does not fit the type. For example, asking for
     * GoodsListResponse when the payload starts with "{" makes the JSONArray cast throw, and the
     * catch leaves result null. The result is cast unchecked to T, so the caller's T must match
     * type.
     */
    public <T extends Response2> T parseData(String json, Type type) {
        Response2 result = null;
        if (!(json == null || json.trim().length() == 0)) {
            JSONObject jSONObject;
            try {
                jSONObject = new JSONObject(json);
            } catch (JSONException e) {
                return (T) result;
            }
            if (jSONObject.optInt("ret") == 0) {
                Object obj = decodeJson(jSONObject.optString("data"));
                if (obj != null) {
                    Response2 response = null;
                    if (type == ContentResponse.class) {
                        response = new ContentResponse();
                    } else if (type == GoodsListResponse.class) {
                        response = new GoodsListResponse();
                    }
                    if (response != null) {
                        // fillBase stores "data_ver" in message before the payload is parsed. If
                        // the cast then fails, that filled response is discarded and null is
                        // returned.
                        fillBase(response, jSONObject);
                        try {
                            if (type == ContentResponse.class) {
                                result = parseHomeData((ContentResponse) response, (JSONObject) obj);
                            } else if (type == GoodsListResponse.class) {
                                result = parseThemeListData((GoodsListResponse) response, (JSONArray) obj);
                            }
                        } catch (ClassCastException e) {
                        }
                    }
                }
            }
        }
        return (T) result;
    }

    private <T extends Response2> void fillBase(T t, JSONObject jSONObject) {
        t.message = jSONObject.optString("data_ver");
    }

    /**
     * A missing "home_banner" or "home_card" array leaves items or goods null, because both
     * helpers return null for a null array.
     */
    private ContentResponse parseHomeData(ContentResponse contentResponse, JSONObject jSONObject) {
        contentResponse.data = new ContentResponse.ContentData();
        JSONArray optJSONArray = jSONObject.optJSONArray("home_banner");
        contentResponse.data.items = parseBanners(optJSONArray);
        optJSONArray = jSONObject.optJSONArray("home_card");
        contentResponse.data.goods = parseCards(optJSONArray);
        return contentResponse;
    }

    private GoodsListResponse parseThemeListData(GoodsListResponse goodsListResponse, JSONArray jSONArray) {
        goodsListResponse.data = parseCards(jSONArray);
        return goodsListResponse;
    }

    /**
     * Turns the JSONException declared by parseBannerList into null so callers need no
     * checked-exception handling.
     */
    private List<FilterItem> parseBanners(JSONArray jSONArray) {
        try {
            return HomeConfigParser.parseBannerList(jSONArray);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Each card object fills the ContentItem fields and is also passed to GoodsParser.parseGoods
     * to fill goods. Non-object entries are skipped, and a null array gives null.
     */
    private List<ContentItem> parseCards(JSONArray jSONArray) {
        List<ContentItem> arrayList = null;
        if (jSONArray != null) {
            arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject card = jSONArray.optJSONObject(i);
                if (card == null) {
                    continue;
                }
                ContentItem contentItem = new ContentItem();
                contentItem.id = card.optString("card_id");
                contentItem.name = card.optString("card_img");
                contentItem.type = card.optString("type");
                Goods goods;
                try {
                    goods = GoodsParser.parseGoods(jSONArray.optJSONObject(i));
                } catch (JSONException e) {
                    goods = null;
                }
                contentItem.goods = goods;
                if (contentItem != null) {
                    arrayList.add(contentItem);
                }
            }
        }
        return arrayList;
    }

    // The payload is either a JSON object or a JSON array
    private static <T> T decodeJson(String data) {
        if (ApiUrls.encryptMode != 0) {
            data = Liba.decode(data);
        }
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        T t;
        try {
            // For example, "[...]" becomes a JSONArray and "{...}" a JSONObject. Any other first
            // character, including leading whitespace, gives null.
            if (data.startsWith("{")) {
                t = (T) new JSONObject(data);
            } else {
                if (data.startsWith("[")) {
                    t = (T) new JSONArray(data);
                } else {
                    t = null;
                }
            }
        } catch (JSONException e) {
            t = null;
            e.printStackTrace();
        }
        return t;
    }
}
