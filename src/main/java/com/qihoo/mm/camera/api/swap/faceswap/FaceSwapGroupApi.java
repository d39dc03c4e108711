/*
 * Fetches the face-swap groups in one GET to FACE_SWAP_URL, asking for page 1 with a count of
 * 1000. When the response parses into a group list, that list is passed to
 * FaceSwapGroupDao.removeStaleGroups and then saveGroups on an RxJava io thread. Whatever the
 * parse gives, the callback is then served from FaceSwapGroupDao.queryAllGroups, so results always
 * come from the database. A network error also returns the stored groups as a success. onFailure
 * is reached only when the Rx pipeline signals an error.
 */
package com.qihoo.mm.camera.api.swap.faceswap;

import com.qihoo.mm.camera.api.ApiUrls;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.callback.StringCallback;
import com.qihoo.mm.camera.callback.ValueCallback;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.app.info.AppInfo;
import com.qihoo.mm.camera.bean.FaceSwapGroupList;
import com.qihoo.mm.camera.bean.parser.FaceSwapParser;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapGroupDao;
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

public class FaceSwapGroupApi {

    public static void loadFaceSwapGroups(final ValueCallback<List<FaceSwapGroup>> callback) {
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int code) {
                // The error is not passed on. The stored groups go to onSuccess instead, and a
                // null callback skips the query.
                if (callback != null) {
                    List<FaceSwapGroup> list = FaceSwapGroupDao.queryAllGroups();
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onResponse(final String json, int code) {
                Observable.create(new Observable.OnSubscribe<List<FaceSwapGroup>>() {
                    @Override
                    public void call(Subscriber<? super List<FaceSwapGroup>> subscriber) {
                        FaceSwapGroupList groupList = FaceSwapParser.parseFaceSwapResult(json);
                        // A null parse or a missing groups list leaves the database untouched, so
                        // the groups already stored are what gets returned.
                        if (groupList != null && groupList.groups != null) {
                            List<FaceSwapGroup> data = groupList.groups;
                            // Both calls receive the same server list, with removal running before
                            // the save.
                            FaceSwapGroupDao.removeStaleGroups(data);
                            FaceSwapGroupDao.saveGroups(data);
                        }

                        // 读取本地数据
                        List<FaceSwapGroup> localList = FaceSwapGroupDao.queryAllGroups();
                        subscriber.onNext(localList);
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
                                if (callback != null) {
                                    callback.onFailure(e);
                                }
                            }

                            @Override
                            public void onNext(Object obj) {
                                deliver((List<FaceSwapGroup>) obj);
                            }

                            private void deliver(List<FaceSwapGroup> groups) {
                                // If the io-thread query gave null, the DAO is queried again, this
                                // time on the main thread. That second result is passed on as it
                                // is.
                                if (groups != null) {
                                    if (callback != null) {
                                        callback.onSuccess(groups);
                                    }
                                } else {
                                    // 读取本地保存数据返回
                                    if (callback != null) {
                                        List<FaceSwapGroup> list = FaceSwapGroupDao.queryAllGroups();
                                        callback.onSuccess(list);
                                    }
                                }
                            }
                        });
            }
        };

        Map<String, String> data = new LinkedHashMap<>();
        data.put("version", AppInfo.getVersionCode(AppContextHolder.getContext()));
        data.put("page", String.valueOf(1));
        // Up to 1000 groups are requested in a single page, and no further pages are requested.
        data.put("count", String.valueOf(1000));

        ((GetRequestBuilder) (HttpClient.get().url(ApiUrls.FACE_SWAP_URL)))
                .params(data)
                .headers(ApiUrls.buildAppInfo(AppContextHolder.getContext()))
                .build().execute(stringCallback);
    }
}
