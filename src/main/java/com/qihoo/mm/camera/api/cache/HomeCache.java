/*
 * Loads home-page data from MALL_HOME_URL and falls back to the file cache when offline, on a
 * network error, or when the response cannot be parsed. The request carries the app version code
 * and the stored data version. The response's message field is then compared with FileCache's
 * stored version to decide whether the raw JSON is saved again. Results reach callers through
 * Callback2, and fromServer is true only when fresh data did not match a valid cache.
 */
package com.qihoo.mm.camera.api.cache;

import android.content.Context;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.app.info.AppInfo;
import com.qihoo.mm.camera.bean.Response2;
import com.qihoo.mm.camera.bean.parser.HomeDataParser;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.liba.Liba;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 首页请求缓存
 * 服务端数据版本变化时更新文件缓存，请求失败时读取文件缓存
 */
public final class HomeCache {
    private Context context;
    private FileCache fileCache;
    private HomeDataParser parser;

    public HomeCache(Context context) {
        fileCache = new FileCache();
        this.parser = new HomeDataParser();
        this.context = context;
    }

    public <R extends Response2> void load(final Callback2<R> callback) {
        // The parse type and every result depend on the callback, so a null one ends the call at
        // once.
        if (callback == null) return;

        if (!LocaleChecker.isNetworkAvailable(context)) {
            // 文件缓存
            loadFromFile(callback);
            return;
        }

        // 网络请求
        Map<String, String> data = new LinkedHashMap<>();
        data.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        String version = SharedPrefs.getString(AppContextHolder.getContext(), "key_home_cache_version", null);
        // This is the same preference key FileCache writes its version under, so the server is
        // told which version is on disk. If nothing is stored, an empty string is sent.
        data.put("data_ver", version == null ? "" : version.trim());

        String encData;
        String dataJson = new JSONObject(data).toString();
        // In mode 0 the JSON is sent as is. Otherwise the bytes returned by Liba are read as
        // UTF-8, and any exception leaves an empty body rather than cancelling the request.
        if (ApiUrls.encryptMode == 0) {
            encData = dataJson;
        } else {
            try {
                byte [] sysout = Liba.encodeByteArray(dataJson);
                if (dataJson != null && dataJson.length() > 0){
                    encData = new String(sysout, "utf-8");
                } else {
                    encData = "";
                }
            } catch (Exception e){
                encData = "";
            }
        }

        HttpClient.post()
                .url(ApiUrls.MALL_HOME_URL)
                .content(encData)
                .headers(ApiUrls.buildAppInfo(AppContextHolder.getContext()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int code) {
                        loadFromFile(callback);
                    }

                    @Override
                    public void onResponse(String json, int code) {
                        // The target type comes from the callback's first generic interface. For
                        // example, an anonymous Callback2<HomeData> makes this parse into
                        // HomeData.
                        R response = parser.parseData(json, resolveType(callback));
                        if (response == null) {
                            loadFromFile(callback);
                            return;
                        }

                        // On a mismatch, checkValid has already deleted the old file. The caller
                        // gets fromServer=true and the new JSON is then written in the background.
                        // A matching version leaves the file untouched and reports
                        // fromServer=false.
                        if (!fileCache.checkValid(response.message)) {
                            callback.onResult(response, true);
                            saveToFile(response.message, json);
                        } else {
                            callback.onResult(response, false);
                        }
                    }
                });
    }

    private Type resolveType(Object obj) {
        Type t;
        if (obj == null) {
            t = Object.class;
        } else {
            // Only interfaces the callback's own class declares directly are seen. The fallback
            // Object.class is used when the first of them has no type argument.
            Type[] types = obj.getClass().getGenericInterfaces();
            if (types == null || types.length == 0) {
                t = Objects.class;
            } else {
                // 取回调接口的泛型参数作为解析类型
                if (types[0] instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) types[0];
                    t = pt.getActualTypeArguments()[0];
                } else {
                    t = Object.class;
                }
            }
        }
        return t;
    }

    private <R extends Response2> void loadFromFile(final Callback2<R> callback) {
        // isValid runs first, so a file left from another version or locale is cleared and
        // reported as an error instead of being parsed. A failed parse also ends in onError(null).
        if (fileCache.isValid()) {
            fileCache.load(new FileCache.ReadCallback() {
                @Override
                public void onRead(String json) {
                    final R response = parser.parseData(json, resolveType(callback));
                    if (response != null) {
                        // Data from the file is always reported with fromServer=false.
                        callback.onResult(response, false);
                    } else {
                        callback.onError(null);
                    }
                }
            });
        } else {
            callback.onError(null);
        }
    }

    private void saveToFile(String version, String json) {
        fileCache.saveCache(version, json);
    }

    public interface Callback2<R extends Response2> {
        void onResult(R result, boolean fromServer);
        void onError(String message);
    }
}
