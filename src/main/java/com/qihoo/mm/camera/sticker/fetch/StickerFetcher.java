/*
 * Fetches sticker groups from the server, mirrors them into DynStickerGroupStore and reports them
 * through StickerCallback. onUpdate carries groups freshly saved from a server reply, or those
 * read by loadCachedStickerGroups, while onResult carries the stored groups when the request fails
 * or the reply cannot be parsed. Parsing and store writes run on the RxJava io scheduler and
 * results are observed on the Android main thread. A parsed reply updates the store even when no
 * callback is given.
 */
package com.qihoo.mm.camera.sticker.fetch;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.app.info.AppInfo;
import com.qihoo.mm.camera.bean.DynStickerGroupList;
import com.qihoo.mm.camera.bean.parser.DynStickerParser;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerGroupStore;
import com.qihoo.mm.camera.ui.fu.helper.StickerNewPointPrefs;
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

public class StickerFetcher {
    public static interface StickerCallback {
        void onResult(List<DynStickerGroup> groups);

        void onUpdate(List<DynStickerGroup> groups);
    }

    public static void fetchStickerGroups(final StickerCallback callback) {
        // LinkedHashMap keeps the parameters in insertion order: version, activity, page, count.
        Map<String, String> args = new LinkedHashMap<>();
        args.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        args.put("activity", "11");
        args.put("page", String.valueOf(1));
        // Asks for the first page of up to 200 groups in a single request.
        args.put("count", String.valueOf(200));
        StringCallback findCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a failed request the stored groups go to onResult, read on whichever thread
                // delivers this error.
                if (callback != null) {
                    List<DynStickerGroup> groups = DynStickerGroupStore.loadGroups();
                    callback.onResult(groups);
                }
            }

            @Override
            public void onResponse(final String response, int responseId) {
                Observable.create(new Observable.OnSubscribe<List<DynStickerGroup>>() {
                    @Override
                    public void call(Subscriber<? super List<DynStickerGroup>> subscriber) {
                        // Runs on the io scheduler, so parsing and store access stay off the main
                        // thread.
                        DynStickerGroupList result = DynStickerParser.parseDynStickerResult(response);
                        if (result != null && result.groups != null) {
                            List<DynStickerGroup> groups = result.groups;
                            StickerNewPointPrefs.saveCategory(result.category);

                            // deleteStaleGroups runs with the new list before updateGroups writes
                            // it, and the store is then read back, so onUpdate gets the stored
                            // form rather than the parsed objects.
                            DynStickerGroupStore.deleteStaleGroups(groups);
                            DynStickerGroupStore.updateGroups(groups);

                            if (callback != null) {
                                subscriber.onNext(DynStickerGroupStore.loadGroups());
                            }
                        } else {
                            if (callback != null) {
                                // Null marks an unusable reply; handleGroups turns it into a cache
                                // fallback through onResult.
                                subscriber.onNext(null);
                            }
                        }
                        // Completes whether or not a value was emitted; with no callback nothing
                        // is emitted.
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<DynStickerGroup>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<DynStickerGroup> groups) {
                        handleGroups(groups);
                    }

                    // Runs on the main thread: non-null groups go to onUpdate, while null reads
                    // the store here, on the main thread, and passes it to onResult.
                    public void handleGroups(List<DynStickerGroup> groups) {
                        if (groups != null) {
                            if (callback != null) {
                                callback.onUpdate(groups);
                            }
                        } else {
                            if (callback != null) {
                                List<DynStickerGroup> cachedGroups = DynStickerGroupStore.loadGroups();
                                callback.onResult(cachedGroups);
                            }
                        }
                    }
                });
            }
        };
        ((GetRequestBuilder) HttpClient.newRequest().url(ApiUrls.STICKER_URL))
                .setParams(args)
                .setAppInfo(ApiUrls.buildAppInfo(AppContextHolder.getContext()))
                .build()
                .enqueue(findCallback);
    }

    /**
     * Reads the stored groups on the computation scheduler and delivers whatever the store returns
     * to onUpdate on the main thread; no request is made.
     */
    public static void loadCachedStickerGroups(final StickerCallback callback) {
        Observable.create(new Observable.OnSubscribe<List<DynStickerGroup>>() {
            @Override
            public void call(Subscriber<? super List<DynStickerGroup>> subscriber) {
                final List<DynStickerGroup> groups = DynStickerGroupStore.loadGroups();
                subscriber.onNext(groups);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<DynStickerGroup>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<DynStickerGroup> groups) {
                handleGroups(groups);
            }

            public void handleGroups(List<DynStickerGroup> groups) {
                if (callback != null) {
                    callback.onUpdate(groups);
                }
            }
        });
    }
}
