/*
 * Requests page 1 with count 50 from ApiUrls.VIP_LIST_URL, sending the app version code as a
 * parameter and app-info headers, and reports to a ValueCallback. A network error goes straight to
 * onFailure. A response is parsed by PresetListParser on an RxJava io thread and delivered on the
 * Android main thread. With a null callback the request is still sent, but the response is never
 * parsed.
 */
package com.qihoo.mm.camera.remote;

import com.qihoo.mm.camera.bean.CategoryItem;
import com.qihoo.mm.camera.bean.parser.PresetListParser;
import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.callback.ValueCallback;
import com.qihoo.mm.camera.app.info.AppInfo;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TemplateListFetcher{
    public static void fetchTemplateList(final ValueCallback<List<CategoryItem>> callback){
        // LinkedHashMap keeps version, page and count in insertion order when iterated.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        map.put("page", String.valueOf(1));
        map.put("count", String.valueOf(50));

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(final String response, int id) {
                if (callback != null) {
                    // parse in the background, deliver on the main thread
                    Observable.create(new Observable.OnSubscribe<List<CategoryItem>>() {
                        @Override
                        public void call(Subscriber<? super List<CategoryItem>> subscriber) {
                            // With RxJava 1, an exception thrown while parsing here is routed to
                            // the observer's onError, so it reaches callback.onFailure. A null
                            // parse result is passed on to onSuccess as null.
                            subscriber.onNext(PresetListParser.parse(response));
                            subscriber.onCompleted();
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer() {
                                public void deliver(List<CategoryItem> list) {
                                    if (null != callback) {
                                        callback.onSuccess(list);
                                    }
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (null != callback) {
                                        callback.onFailure(e);
                                    }
                                }

                                @Override
                                public void onNext(Object o) {
                                    deliver((List<CategoryItem>) o);
                                }
                            });
                }
            }
        };

        ((GetRequestBuilder) HttpClient.get().url(ApiUrls.VIP_LIST_URL)).params(map)
                .headers(ApiUrls.buildAppInfo(AppContextHolder.getContext())).build().execute(stringCallback);
    }
}
