/*
 * Requests the current server time over GET and hands it to a Listener as a Long. The reply must
 * be a JSON object whose "data" field holds the time; onSuccess gets that value, and onError gets
 * either the transport error or the JSON error, with the request id in both cases.
 */
package com.qihoo.mm.camera.time.sync;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTimeApi {
    public static interface Listener<T> {
        void onSuccess(T responseContent, int id);

        void onError(Exception e, int id);
    }

    public static void requestServerTime(final Listener<Long> listener) {
        StringCallback findCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failures are passed through unchanged with the request's id.
                if (listener != null) {
                    listener.onError(e, id);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (listener != null) {
                    try {
                        // Example: a reply of {"data":123} gives onSuccess(123, id).
                        JSONObject jsonObject = new JSONObject(response);
                        // getLong throws when data is missing or not numeric, so such replies
                        // and unparsable JSON reach onError.
                        long serverTime = jsonObject.getLong("data");
                        listener.onSuccess(Long.valueOf(serverTime), id);
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onError(e, id);
                        }
                    }
                }
            }
        };
        ((GetRequestBuilder) HttpClient.newRequest().url(ApiUrls.CURR_TIME_URL))
                .setAppInfo(ApiUrls.buildAppInfo(AppContextHolder.getContext()))
                .build()
                .enqueue(findCallback);
    }
}
