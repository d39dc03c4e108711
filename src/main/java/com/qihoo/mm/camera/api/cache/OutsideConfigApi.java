/*
 * Fetches the outside-activity configuration with a GET to ACTIVITY_LIST_URL, sending the app
 * version code as a parameter and the shared appInfo header. The response body is parsed on an
 * RxJava io thread. A non-null result becomes the config held by OutsideConfigManager, and the raw
 * string is saved in OutsideRequestCache, where OutsideConfigManager.fetchConfig later reads it
 * back. Network errors produce no callback.
 */
package com.qihoo.mm.camera.api.cache;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.app.info.AppInfo;
import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.camera.bean.parser.OutsideConfigParser;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OutsideConfigApi {

    public static void fetchOutsideConfig() {
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code) {

            }

            @Override
            public void onResponse(final String responseString, int code) {
                Observable.create(new Observable.OnSubscribe<OutsideConfig>() {
                    @Override
                    public void call(Subscriber<? super OutsideConfig> subscriber) {
                        // Parsing and both saves run on the io scheduler, so neither the JSON work
                        // nor the synchronous SharedPreferences commit blocks the main thread.
                        // Only a non-null parse updates the manager and the stored string, so an
                        // unparseable body keeps the previous cached string.
                        OutsideConfig data = OutsideConfigParser.parse(responseString);
                        if (data != null) {
                            OutsideConfigManager.getInstance().setConfig(data);
                            OutsideRequestCache.saveCacheKey(responseString);
                        }
                        // onNext is sent even when data is null, so the main-thread observer can
                        // receive null.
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
                            }

                            @Override
                            public void onNext(Object obj) {
                                deliver((OutsideConfig) obj);
                            }

                            private void deliver(OutsideConfig config) {

                            }
                        });
            }
        };

        Map<String, String> data = new LinkedHashMap<>();
        // Only the version code goes out as a query parameter. The appInfo value is sent as a
        // header.
        data.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));

        ((GetRequestBuilder) (HttpClient.get().url(ApiUrls.ACTIVITY_LIST_URL)))
                .params(data)
                .headers(ApiUrls.buildAppInfo(AppContextHolder.getContext()))
                .build().execute(stringCallback);

    }
}
