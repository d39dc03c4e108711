/*
 * Sends `Request2` objects through OkHttp asynchronously, translating headers, method and body,
 * and reports results to a `ResponseCallback` on OkHttp's dispatcher threads. One static client is
 * shared by every call. `init` replaces the default client with one that has 5-second timeouts, no
 * connection retry and a 10 MB disk cache, so those settings apply only to sends made after
 * `init`. Each send first cancels queued and running calls that carry the same tag, so a newer
 * request supersedes earlier ones with that tag that are still pending.
 */
package com.prirara.module.sdk.network;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.prirara.module.sdk.network.api.NetworkCallbacks;
import com.prirara.module.sdk.network.api.Request2;
import com.prirara.module.sdk.network.impl.Body;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * 使用OkHttp作为网络请求
 */
class OkHttpEngine implements NetworkCallbacks.Engine {
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static class Holder {
        public static final OkHttpEngine INSTANCE = new OkHttpEngine();
    }

    public static OkHttpEngine getUrl() {
        return Holder.INSTANCE;
    }

    /**
     * Starts as a default client so `send` works even without `init`, which overwrites it.
     */
    private static OkHttpClient client = new OkHttpClient();

    private OkHttpEngine() {
        // --empty--
    }

    @Override
    public void init(Context context) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, stored under the "magic/okhttp" cache path chosen
        // by `StorageUtils`.
        Cache cache = new Cache(StorageUtils.getCacheFile(context, "okhttp"), 10 * 1024 * 1024);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(5000, TimeUnit.MILLISECONDS);
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false);
        builder.cache(cache);
        client = builder.build();
    }

    @Override
    public void send(final Request2 request, final NetworkCallbacks.ResponseCallback callback) {
        // 如果已经有相同请求，则终止以前的请求
        cancelCalls(request.getTag());

        final Request.Builder builder = new Request.Builder();
        builder.headers(toHeaders(request));
        builder.url(request.getUrl());
        // `cancelCalls` matches against this tag. With `RequestImpl`'s default tag (the request
        // object itself), only a resend of that same object cancels an earlier call.
        builder.tag(request.getTag());
        applyMethod(builder, request);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Every failure, including a call cancelled by a later same-tag send, reaches
                    // the callback as an empty message with code 0.
                    callback.onError("", 0);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // HTTP error statuses also arrive here, not in `onError`. The body is decoded
                    // to a `String` and re-encoded with the platform default charset before
                    // delivery, and `string()` closes it.
                    callback.onSuccess(response.body().string().getBytes());
                } else {
                    // Without a callback the body must still be closed to release the connection.
                    response.body().close();
                }
            }
        });
    }

    /**
     * 找出所有等待队列和正在运行的相同Tag值的任务，然后取消它们
     */
    private static void cancelCalls(Object tag) {
        // The tag must be non-null because `equals` is called on it. `queuedCalls` and
        // `runningCalls` return snapshot lists, so cancelling inside the loops does not alter what
        // is being iterated.
        Object lock = client.dispatcher().getClass();
        synchronized (lock) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
        }
    }

    /**
     * Copies every header pair in index order. `Headers.Builder.add` validates names and values,
     * so an invalid header throws here, before any call is made.
     */
    private static Headers toHeaders(Request2 request) {
        Headers.Builder builder = new Headers.Builder();
        SimpleArrayMap<String, String> headerMap = request.getHeaders().getHeaders();
        int size = headerMap.size();
        for (int i = 0; i < size; i++) {
            builder.add(headerMap.keyAt(i), headerMap.valueAt(i));
        }
        return builder.build();
    }

    /**
     * 设置请求方式
     */
    private static void applyMethod(Request.Builder builder, Request2 request) {
        // Matching is case-sensitive. Any other value, such as "OPTIONS" or "get", leaves the
        // builder's default method, GET.
        String method = request.getMethod();
        if (TextUtils.equals("GET", method)) {
            builder.get();
        }
        if (TextUtils.equals("POST", method)) {
            builder.post(buildBody(request));
        }
        if (TextUtils.equals("PUT", method)) {
            builder.put(buildBody(request));
        }
        if (TextUtils.equals("PATCH", method)) {
            builder.patch(buildBody(request));
        }
        if (TextUtils.equals("DELETE", method)) {
            // DELETE is sent with a body as well, which is the empty body when `Body` has no
            // content.
            builder.delete(buildBody(request));
        }
    }

    /**
     * Raw bytes take precedence over text, and both are sent as text/plain. A null `Body` (whose
     * exception is caught) or a body with no bytes and empty text, for example text "", falls
     * through to OkHttp's empty request body.
     */
    private static RequestBody buildBody(Request2 request) {
        try {
            Body body = request.getBody();
            if (body.getBytes() != null) {
                return RequestBody.create(TEXT_PLAIN, body.getBytes());

            } else if (!TextUtils.isEmpty(body.getText())) {
                return RequestBody.create(TEXT_PLAIN, body.getText());
            }

        } catch (Exception ignored) {
        }
        return Util.EMPTY_REQUEST;
    }
}
