/*
 * Parses challenge theme lists and theme image lists, with a cache kept through ChallengeCache.
 * parseThemeList stores the raw page-1 response when it comes from the network. When the server
 * answers "ret" 2, it re-reads the cached response for the same page and count instead. Themes
 * pass through parseThemeArray and parseThemeItem, and each theme's "img" value is read as text
 * and parsed as a JSON array of images; parseThemeImages reuses that image parsing. Payloads go
 * through Liba.decode when ApiUrls.encryptMode is nonzero.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.challenge.ChallengeCache;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.liba.Liba;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeParser {
    /**
     * fromCache true skips caching and makes a parse failure clear the cache. Returns null for
     * empty input, a "ret" other than 0 or 2, or any failure.
     */
    public static List<ThemeGroup> parseThemeList(int page, int count, String json, boolean fromCache) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jSONObject = new JSONObject(json);
                int status = jSONObject.optInt("ret");
                String dataVersion = jSONObject.optString("data_ver");
                if (status == 0) {
                    // Only page 1 results fetched with fromCache false are cached. The whole raw
                    // response and its "data_ver" are stored, so a later "ret" of 2 can be
                    // re-parsed from it.
                    if (!fromCache && page == 1) {
                        ChallengeCache.save(page, count, dataVersion, json);
                    }
                    // Saving happens before the payload is decoded, so a page-1 response whose
                    // payload then fails to decode is still cached.
                    JSONArray data = decodeJsonArray(jSONObject.optString("data"));
                    if (data != null) {
                        return parseThemeArray(data);
                    }
                } else if (status == 2) {
                    // Server reports no change: fall back to the cached response
                    return loadCachedThemes(page, count);
                }
            } catch (Exception e) {
                // The cache is cleared only for page 1 with fromCache true. Other failures just
                // return null.
                if (fromCache && page == 1) {
                    ChallengeCache.clear();
                }
            }
        }
        return null;
    }

    /**
     * A missing entry, an entry that no longer decodes, or any exception clears the whole cache,
     * not just this page and count.
     */
    private static List<ThemeGroup> loadCachedThemes(int page, int count) throws JSONException {
        String cached = ChallengeCache.getCachedData(page, count);
        if (TextUtils.isEmpty(cached)) {
            ChallengeCache.clear();
            return null;
        }

        try {
            // The stored raw response is parsed from the top again, but its own "ret" is not
            // checked, because parseThemeList saves only responses whose "ret" was 0.
            JSONObject jObj = new JSONObject(cached);
            JSONArray data = decodeJsonArray(jObj.optString("data"));
            if (data != null) {
                return parseThemeArray(data);
            }
            ChallengeCache.clear();
        } catch (Exception e) {
            ChallengeCache.clear();
        }
        return null;
    }

    /**
     * Unlike most list parsers here, an empty array gives null just as a null array does.
     * Non-object entries are skipped.
     */
    public static List<ThemeGroup> parseThemeArray(JSONArray jSONArray) throws JSONException {
        List<ThemeGroup> arrayList = null;
        if (jSONArray != null && jSONArray.length() > 0) {
            arrayList = new ArrayList();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                ThemeGroup group = parseThemeItem(jSONArray.optJSONObject(i));
                if (group != null) {
                    arrayList.add(group);
                }
            }
        }
        return arrayList;
    }

    /**
     * Theme lists arrive as a JSON array payload, while parseThemeImages expects an object
     * payload, so there are separate array and object decoders.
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
     * Any exception, including the one getString throws when "img" is missing, becomes null, as do
     * a non-zero "ret" and an undecodable payload.
     */
    public static List<ImageItem> parseThemeImages(String serverResult) throws JSONException {
        try {
            JSONObject jobj = new JSONObject(serverResult);
            if (jobj.optInt("ret") == 0) {
                JSONObject data = decodeJsonObject(jobj.optString("data"));
                if (data != null) {
                    return parseImageList(data.getString("img"));
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static ThemeGroup parseThemeItem(JSONObject jSONObject) throws JSONException {
        ThemeGroup themeGroup = null;
        if (jSONObject != null) {
            themeGroup = new ThemeGroup();
            themeGroup.id = jSONObject.optString("id");
            themeGroup.themeName = jSONObject.optString("theme_name");
            themeGroup.peopleNum = jSONObject.optString("people_num");
            themeGroup.function = jSONObject.optInt("function");
            // The image list is parsed from text, so a malformed "img" value throws JSONException
            // up through parseThemeArray. That makes parseThemeList return null, and it clears the
            // cache when the failure happens in the cached path.
            themeGroup.images = parseImageList(jSONObject.optString("img"));
        }
        return themeGroup;
    }

    /**
     * Empty text or an empty array gives null. Text that is not a JSON array throws JSONException
     * to the caller, and non-object entries are skipped.
     */
    public static List<ImageItem> parseImageList(String json) throws JSONException {
        List<ImageItem> themeImages = null;
        if (!TextUtils.isEmpty(json)) {
            JSONArray jSONArray = new JSONArray(json);
            if (jSONArray != null && jSONArray.length() > 0) {
                themeImages = new ArrayList();
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    ImageItem image = parseThemeImage(jSONArray.optJSONObject(i));
                    if (image != null) {
                        themeImages.add(image);
                    }
                }
            }
        }
        return themeImages;
    }

    private static ImageItem parseThemeImage(JSONObject jSONObject) throws JSONException {
        ImageItem themeImage = null;
        if (jSONObject != null) {
            // Missing keys leave "" in each field, and the like count stays a string rather than a
            // number.
            themeImage = new ImageItem();
            themeImage.imgName = jSONObject.optString("img_name");
            themeImage.smallUrl = jSONObject.optString("small_url");
            themeImage.bigUrl = jSONObject.optString("big_url");
            themeImage.likeNum = jSONObject.optString("like_num");
        }
        return themeImage;
    }
}
