/*
 * Sends the camera mall requests: two POSTs that report the app version code and a data version,
 * paged GET listings of filters, stickers and collages, and a POST of a list of ids. The POST
 * methods turn their parameters into a JSON string, choose plain or Liba-encoded text from
 * ApiUrls.encryptMode, and enqueue a wrapping callback that drops results when the caller passed
 * null. The GET methods add their parameters as a query string on MALL_LIST_URL and hand the
 * caller's callback straight to enqueue. Nothing is stored between calls, and each one reads the
 * app context from AppContextHolder.
 */
package com.qihoo.mm.camera.api2;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.request.PostRequestBuilder;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.app.info.AppInfo;
import com.qihoo.mm.liba.Liba;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Static entry points for the mall endpoints. Each call runs asynchronously through enqueue and
 * sends the map from ApiUrls.buildAppInfo as the request headers.
 */
public class CameraApi {

    /**
     * Posts {"version": code, "data_ver": dataVer} to MALL_URL; a null or empty dataVer is sent as
     * an empty string rather than left out, so both keys are always present.
     */
    public static void postVersion(String dataVer, final StringCallback callback) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        params.put("data_ver", (TextUtils.isEmpty(dataVer) ? "" : dataVer));
        JSONObject body = new JSONObject(params);
        String jsonBody = body.toString();
        String encryptBody = "";
        // encryptMode 0 sends the JSON as is, otherwise it is encoded natively
        if (ApiUrls.encryptMode == 0) {
            encryptBody = jsonBody;
        } else {
            try {
                // The encoded bytes are turned back into text as UTF-8 before sending; if encoding
                // throws, the exception is dropped and encryptBody stays empty, so an empty body
                // is posted.
                byte[] bytes = Liba.encodeByteArray(jsonBody);
                if (jsonBody != null && jsonBody.length() > 0) {
                    encryptBody = new String(bytes, "utf-8");
                }
            } catch (Exception e) {
            }
        }
        // Wrapping the caller's callback lets callers pass null: enqueue still gets a real
        // callback, and results are forwarded only when one was supplied.
        StringCallback cb = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError(call, e, id);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (callback != null) {
                    callback.onResponse(response, id);
                }
            }
        };
        // Headers are rebuilt from the app context on every call rather than kept from an earlier
        // one.
        Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
        PostRequestBuilder builder = ((PostRequestBuilder) HttpClient.post().url(ApiUrls.MALL_URL)).headers(headers).setBody(encryptBody);
        builder.build().enqueue(cb);
    }

    /**
     * Same request and encoding steps as postVersion, with an extra "activity" key put after
     * data_ver; activity goes in as given, without the empty-string substitution that dataVer
     * gets.
     */
    public static void postVersionWithActivity(String dataVer, final StringCallback callback ,String activity) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        params.put("data_ver", (TextUtils.isEmpty(dataVer) ? "" : dataVer));
        params.put("activity", activity);
        JSONObject body = new JSONObject(params);
        String jsonBody = body.toString();
        String encryptBody = "";
        if (ApiUrls.encryptMode == 0) {
            encryptBody = jsonBody;
        } else {
            try {
                byte[] bytes = Liba.encodeByteArray(jsonBody);
                if (jsonBody != null && jsonBody.length() > 0) {
                    encryptBody = new String(bytes, "utf-8");
                }
            } catch (Exception e) {
            }
        }
        StringCallback cb = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError(call, e, id);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if (callback != null) {
                    callback.onResponse(response, id);
                }
            }
        };
        Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
        PostRequestBuilder builder = ((PostRequestBuilder) HttpClient.post().url(ApiUrls.MALL_URL)).headers(headers).setBody(encryptBody);
        builder.build().enqueue(cb);
    }

    /**
     * Query order follows the LinkedHashMap insertion order, because appendParams walks the key
     * set: page 2 with count 10 yields ?version=<code>&type=filter&page=2&count=10. The caller's
     * callback goes to enqueue unwrapped and is not null-checked here, unlike in the POST methods.
     */
    public static void getFilterPage(int page, int count, StringCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        params.put("type", "filter");
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
        GetRequestBuilder builder = ((GetRequestBuilder) HttpClient.get().url(ApiUrls.MALL_LIST_URL))
                .setParams(params).headers(headers);
        builder.build().enqueue(callback);
    }
    /**
     * Same filter listing as getFilterPage, but the page size is fixed at 5 and an "activity"
     * parameter is appended last.
     */
    public static void getFilterPageForActivity(int page, StringCallback callback,String activity) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        params.put("type", "filter");
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(5));
        params.put("activity", activity);
        Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
        GetRequestBuilder builder = ((GetRequestBuilder) HttpClient.get().url(ApiUrls.MALL_LIST_URL))
                .setParams(params).headers(headers);
        builder.build().enqueue(callback);
    }

    /**
     * Sticker listing on the same list endpoint, selected by type "sticker". makeup=1 is added
     * only when isMakeUp is true; otherwise the key is left out entirely rather than sent as 0.
     */
    public static void getStickerPage(int page, boolean isMakeUp, int count, StringCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        params.put("type", "sticker");
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        if (isMakeUp) {
            params.put("makeup", String.valueOf(1));
        }
        Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
        GetRequestBuilder builder = ((GetRequestBuilder) HttpClient.get().url(ApiUrls.MALL_LIST_URL))
                .setParams(params).headers(headers);
        builder.build().enqueue(callback);
    }
    /**
     * Fixed page size of 5 plus activity; with isMakeUp the query ends in
     * &count=5&activity=<activity>&makeup=1, since makeup is put after activity.
     */
    public static void getStickerPageForActivity(int page, boolean isMakeUp, StringCallback callback,String activity) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        params.put("type", "sticker");
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(5));
        params.put("activity", activity);
        if (isMakeUp) {
            params.put("makeup", String.valueOf(1));
        }
        Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
        GetRequestBuilder builder = ((GetRequestBuilder) HttpClient.get().url(ApiUrls.MALL_LIST_URL))
                .setParams(params).headers(headers);
        builder.build().enqueue(callback);
    }

    /**
     * Collage listing takes no count argument; the page size is always 5.
     */
    public static void getCollagePage(int page,StringCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        params.put("type", "collage");
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(5));
        Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
        GetRequestBuilder builder = ((GetRequestBuilder) HttpClient.get().url(ApiUrls.MALL_LIST_URL))
                .setParams(params).headers(headers);
        builder.build().enqueue(callback);
    }
    /**
     * Collage listing with the activity parameter appended after the fixed count of 5.
     */
    public static void getCollagePageForActivity(int page, StringCallback callback,String activity) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        params.put("type", "collage");
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(5));
        params.put("activity", activity);
        Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
        GetRequestBuilder builder = ((GetRequestBuilder) HttpClient.get().url(ApiUrls.MALL_LIST_URL))
                .setParams(params).headers(headers);
        builder.build().enqueue(callback);
    }

    /**
     * Does nothing when ids is null or empty, so in that case neither onResponse nor onError is
     * ever called.
     */
    public static void postIds(List<String> ids, final StringCallback callback) {
        if(ids != null && ids.size() > 0) {
            final Map<String, Object> params = new LinkedHashMap<>();
            // JSONObject turns the list into a JSON array, so ids ["a", "b"] give the body
            // {"ids":["a","b"]} before any encoding.
            params.put("ids", ids);
            JSONObject body = new JSONObject(params);
            String jsonBody = body.toString();
            String encryptBody = "";
            if (ApiUrls.encryptMode == 0) {
                encryptBody = jsonBody;
            } else {
                try {
                    byte[] bytes = Liba.encodeByteArray(jsonBody);
                    if (jsonBody != null && jsonBody.length() > 0) {
                        encryptBody = new String(bytes, "utf-8");
                    }
                } catch (Exception e) {
                }
            }
            StringCallback cb = new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (callback != null) {
                        callback.onError(call, e, id);
                    }
                }

                @Override
                public void onResponse(String response, int id) {
                    if (callback != null) {
                        callback.onResponse(response, id);
                    }
                }
            };
            Map<String, String> headers = ApiUrls.buildAppInfo(AppContextHolder.getContext());
            // Ids go to MALL_MESSAGE_URL, an endpoint different from the one the version posts
            // use, with the same app-info headers.
            PostRequestBuilder builder = ((PostRequestBuilder) HttpClient.post().url(ApiUrls.MALL_MESSAGE_URL)).headers(headers).setBody(encryptBody);
            builder.build().enqueue(cb);
        }
    }
}
