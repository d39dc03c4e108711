/*
 * Unpacks a network response envelope: code r_c, times s_t and c_t, and the payload r_d. The
 * payload goes through Liba.decode for successful responses and is then read as JSON for ex1 to
 * ex3 and d. Unlike the other parsers, it lets JSONException out for malformed source or payload.
 */
package com.weather.sdk.forecaweather.parser;

import android.text.TextUtils;

import com.qihoo.mm.liba.Liba;
import com.weather.sdk.forecaweather.request.RequestConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解密网络请求到的数据
 */

public class ResponseParser extends BaseParser<ResponseHolder.Result> {

    public ResponseParser(String data) {
        super(data);
    }

    public ResponseHolder.Result parse() throws JSONException {
        ResponseHolder.Result result = null;
        if (!TextUtils.isEmpty(source)) {
            json = new JSONObject(source);
        }
        if (json != null) {
            String data =  "";
            // A missing r_c gives 11, not 0, so an absent code is never taken as the success code
            // that enables decoding.
            int code = json.optInt("r_c", 11);
            long serverTime = json.optLong("s_t");
            long clientTime = json.optLong("c_t");
            result = new ResponseHolder.Result();
            result.code = code;
            result.serverTime = serverTime;
            result.clientTime = clientTime;

            String rawData = json.optString("r_d");
            // Without r_d the result carries only the code and times.
            if (!TextUtils.isEmpty(rawData)) {
                if (shouldDecode() && code == 0) {
                    try {
                        // If the native library cannot be linked, data stays "" and the JSONObject
                        // constructor below throws JSONException.
                        data = Liba.decode(rawData);
                    } catch (UnsatisfiedLinkError ignore) {
                    }
                } else {
                    data = rawData;
                }
                json = new JSONObject(data);
                if (json != null && json != null) {
                    result.extra1 = json.optString("ex1");
                    result.extra2 = json.optString("ex2");
                    result.extra3 = json.optString("ex3");
                    if (json.has("d")) {
                        // d is stored as whatever JSON value it holds: object, array or plain
                        // value.
                        result.data = json.get("d");
                    }
                }
            }

        }
        return result;
    }

    /**
     * Decoding is skipped when RequestConfig.getExtraQuery contains "&test=1", so such payloads
     * are read as plain JSON.
     */
    private boolean shouldDecode(){
        return !RequestConfig.getExtraQuery().contains("&test=1");
    }
}
