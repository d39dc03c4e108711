/*
 * Builds an OutsideConfig from a raw server response, returning null on any failure instead of
 * throwing. parse checks the outer JSON envelope and takes its "data" string. decodeObject turns
 * that string into a JSONObject, and toOutsideConfig copies the fields. The decoding step depends
 * on the shared static ApiUrls.encryptMode, so the same parser handles responses sent either way.
 */
package com.qihoo.mm.camera.bean.parser;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.liba.Liba;

import org.json.JSONException;
import org.json.JSONObject;

public class OutsideConfigParser {
    /**
     * Returns null for empty input, for a nonzero "ret", or when any step throws. optInt yields 0
     * for a missing "ret", so an envelope without that key counts as success.
     */
    public static OutsideConfig parse(String input) {
        OutsideConfig outsideConfig = null;
        if(!TextUtils.isEmpty(input)) {
            try {
                JSONObject json = new JSONObject(input);

                if (json.optInt("ret") == 0) {
                    String data = json.optString("data");
                    // An absent "data" key gives an empty string here rather than null, and
                    // decodeObject then returns null for it.
                    if(data != null) {
                        JSONObject dataJson = decodeObject(data);
                        if(dataJson != null) {
                            outsideConfig = toOutsideConfig(dataJson);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return outsideConfig;
    }
    /**
     * Keys that are absent become empty strings, or 0 for begintime and endtime, so callers cannot
     * tell a missing field from an empty one.
     */
    private static OutsideConfig toOutsideConfig(JSONObject json) throws JSONException {
        OutsideConfig outsideConfig = null;

        if(json != null) {
            outsideConfig = new OutsideConfig();
            outsideConfig.imga = json.optString("imga");
            outsideConfig.imgb = json.optString("imgb");
            outsideConfig.lockicon = json.optString("lockicon");
            outsideConfig.name = json.optString("name");
            outsideConfig.top_img = json.optString("top_img");
            outsideConfig.id = json.optString("id");
            outsideConfig.begintime = json.optLong("begintime");
            outsideConfig.endtime = json.optLong("endtime");
        }

        return outsideConfig;
    }
    private static JSONObject decodeObject(String rawBody) {
        String body;
        // When encryptMode is nonzero the body goes through Liba.decode first; when it is 0 the
        // raw text is parsed directly.
        if (ApiUrls.encryptMode != 0) {
            body = Liba.decode(rawBody);
        } else {
            body = rawBody;
        }
        if (!TextUtils.isEmpty(body)) {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                // A body that is not a JSON object is logged and treated like a missing one, so
                // the caller gets null.
                e.printStackTrace();
            }
        }
        return null;
    }
}
