/*
 * Loads the challenge theme list and the images of one challenge from the server. loadChallenges
 * POSTs the app version, cached data version, page and count as a JSON body to CHALLENGE_HOME_URL.
 * The body is plain or passed through Liba, depending on encryptMode. It falls back to
 * ChallengeCache's page-1 data when offline or on a network error. loadChallengeDetail sends a GET
 * with query parameters to CHALLENGE_LIST_URL and has no cache fallback. In both, parsing runs on
 * an RxJava io thread, and parsed results reach the ValueCallback on the main thread.
 */
package com.qihoo.mm.camera.api.challenge;

import android.text.TextUtils;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.callback.ValueCallback;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.request.PostRequestBuilder;
import com.qihoo.mm.camera.app.info.AppInfo;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.camera.bean.parser.ThemeParser;
import com.qihoo.mm.liba.Liba;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChallengeRemote {

    /**
     * The body is built before the network check, so encoding still runs when the offline cache
     * path is taken.
     */
    public static void loadChallenges(final int page, final int count, final ValueCallback<List<ThemeGroup>> callback) {
        String encData;
        String data;

        Map<String, String> data_map = new LinkedHashMap<>();

        String ver = ChallengeCache.getVersion();
        data_map.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        // data_ver tells the server which cached version the client holds. A null or empty stored
        // version is sent as an empty string.
        data_map.put("data_ver", TextUtils.isEmpty(ver) ? "" : ver);
        data_map.put("page", "" + page);
        data_map.put("count", "" + count);

        JSONObject jsonObject = new JSONObject(data_map);
        data = jsonObject.toString();
        // In mode 0 the JSON text is sent unchanged. Otherwise the bytes from Liba are read as
        // UTF-8, and any failure leaves an empty body instead of skipping the request.
        if (ApiUrls.encryptMode == 0 ){
            encData = data;
        } else {
            try {
                byte [] sysout = Liba.encodeByteArray(data);
                if (data != null && data.length() > 0){
                    encData = new String(sysout, "utf-8");
                } else {
                    encData = "";
                }
            } catch (Exception e){
                encData = "";
            }
        }

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code) {
                // A network error falls back to the cache. For a page other than 1 that means an
                // immediate onSuccess(null), as loadFromCache describes.
                loadFromCache(page, count, callback);
            }

            @Override
            public void onResponse(final String responseString, int code) {

                Observable.create(new Observable.OnSubscribe<List<ThemeGroup>>() {
                    @Override
                    public void call(Subscriber<? super List<ThemeGroup>> subscriber) {
                        // The last argument is false here and true in loadFromCache, which parses
                        // cached text. That flag is the only difference between the two parse
                        // calls.
                        List<ThemeGroup> data = ThemeParser.parseThemeList(page, count, responseString, false);
                        subscriber.onNext(data);
                        subscriber.onCompleted();

                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An exception thrown while parsing reaches here and is replaced
                                // by a generic parse exception, so the original cause does not
                                // reach the callback.
                                if(callback!=null)
                                    callback.onFailure(new Exception("parse Exception"));
                            }

                            @Override
                            public void onNext(Object obj) {
                                deliver((List<ThemeGroup>)obj);
                            }

                            private void deliver(List<ThemeGroup> groups){
                                if(callback!=null)
                                    callback.onSuccess(groups);
                            }
                        });
            }
        };
        // When offline, no request is sent and the callback is served from the cache.
        if (!LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
            loadFromCache(page, count, callback);
        } else {
            ((PostRequestBuilder) (HttpClient.post().url(ApiUrls.CHALLENGE_HOME_URL)))
                    .headers(ApiUrls.buildAppInfo(AppContextHolder.getContext()))
                    .content(encData)
                    .build().execute(stringCallback);
        }
    }

    /**
     * id, page and count go out as plain query parameters, unlike the encoded body of the list
     * request.
     */
    public static void loadChallengeDetail(String id, int page, int count, final ValueCallback<List<ImageItem>> callback) {
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(final String responseString, int code) {

                Observable.create(new Observable.OnSubscribe<List<ImageItem>>() {
                    @Override
                    public void call(Subscriber<? super List<ImageItem>> subscriber) {
                        List<ImageItem> list = null;
                        try {
                            list = ThemeParser.parseThemeImages(responseString);
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                        subscriber.onNext(list);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Unlike the list request, the original exception is passed on to
                                // the callback.
                                if(callback!=null)
                                    callback.onFailure(e);
                            }

                            @Override
                            public void onNext(Object obj) {
                                deliver((List<ImageItem>)obj);
                            }

                            private void deliver(List<ImageItem> images){
                                if(callback!=null)
                                    callback.onSuccess(images);
                            }
                        });
            }
        };

        Map<String, String> data = new LinkedHashMap<>();
        data.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        data.put("page", String.valueOf(page));
        data.put("count", String.valueOf(count));
        data.put("id",id);

        ((GetRequestBuilder) (HttpClient.get().url(ApiUrls.CHALLENGE_LIST_URL)))
                .params(data)
                .headers(ApiUrls.buildAppInfo(AppContextHolder.getContext()))
                .build().execute(stringCallback);
    }

    /**
     * ChallengeCache holds page 1 only, so for any other page a callback gets null at once,
     * without parsing.
     */
    private static void loadFromCache(final int page, final int count, final ValueCallback<List<ThemeGroup>> callback) {
        if (page != 1 && callback != null) {
            callback.onSuccess(null);
            return;
        }
        Observable.create(new Observable.OnSubscribe<List<ThemeGroup>>() {
            @Override
            public void call(Subscriber<? super List<ThemeGroup>> subscriber) {
                // getCachedData returns null when the count differs from the saved one or nothing
                // is stored. The parser then receives that null with the cache flag set.
                String responseString=ChallengeCache.getCachedData(page,count);
                List<ThemeGroup> data = ThemeParser.parseThemeList(page, count, responseString, true);
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in the network path, a parse exception is replaced by a generic one.
                        if(callback!=null)
                            callback.onFailure(new Exception("parse Exception"));
                    }

                    @Override
                    public void onNext(Object obj) {
                        deliver((List<ThemeGroup>)obj);
                    }

                    private void deliver(List<ThemeGroup> groups){
                        if(callback!=null)
                            callback.onSuccess(groups);
                    }
                });
    }
}
