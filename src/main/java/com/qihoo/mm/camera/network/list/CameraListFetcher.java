/*
 * Fetches the first page of up to 50 camera entries from the camera list API and hands the parsed
 * list to a ResultCallback. The request posts version, page and count through the shared
 * HttpClient. A successful response is parsed by CameraListParser on an RxJava io thread, and the
 * result is delivered on the Android main thread. With a null callback the request is still sent,
 * but its outcome is dropped.
 */
package com.qihoo.mm.camera.network.list;

import com.qihoo.mm.camera.bean.CameraInfo;
import com.qihoo.mm.camera.bean.parser.CameraListParser;
import com.qihoo.mm.camera.network.ApiConfig;
import com.qihoo.mm.camera.network.http.HttpClient;
import com.qihoo.mm.camera.network.http.callback.JsonCallback;
import com.qihoo.mm.camera.network.http.callback.ResultCallback;
import com.qihoo.mm.camera.network.http.request.ApiService;
import com.qihoo.mm.camera.network.http.util.VersionUtil;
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

public class CameraListFetcher {

    public static void fetchCameraList(final ResultCallback<List<CameraInfo>> callback) {
        // LinkedHashMap keeps insertion order, so the parameters go out as version, page, count.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("version", VersionUtil.getVersionName(AppContextHolder.getContext()));
        // Page and count are fixed at 1 and 50, so callers always get at most the first 50
        // entries.
        params.put("page", String.valueOf(1));
        params.put("count", String.valueOf(50));

        JsonCallback resultCallback = new JsonCallback() {
            @Override
            public void onFailure(Call call, Exception e, int requestType) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(final String response, int requestType) {
                if (callback != null) {
                    // Parse off the main thread, deliver the result on it
                    Observable.create(new Observable.OnSubscribe<List<CameraInfo>>() {
                        @Override
                        public void call(Subscriber<? super List<CameraInfo>> subscriber) {
                            // An exception thrown by the parser is routed to onError below and
                            // reported as a failure; a null result is passed to onSuccess
                            // unchanged.
                            List<CameraInfo> cameraInfoList = CameraListParser.parse(response);
                            subscriber.onNext(cameraInfoList);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<CameraInfo>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback != null) {
                                // Throwables that are not Exceptions, such as Errors, are wrapped,
                                // because ResultCallback.onFailure takes an Exception.
                                callback.onFailure(e instanceof Exception ? (Exception) e : new Exception(e));
                            }
                        }

                        @Override
                        public void onNext(List<CameraInfo> cameraInfos) {
                            if (callback != null) {
                                callback.onSuccess(cameraInfos);
                            }
                        }
                    });
                }
            }
        };

        ((ApiService) HttpClient.getInstance().create(ApiConfig.CAMERA_LIST))
                .postParams(params)
                .withUrl(ApiConfig.getUrl(AppContextHolder.getContext()))
                .build()
                .enqueue(resultCallback);
    }
}
