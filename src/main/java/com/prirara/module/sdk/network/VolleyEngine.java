/*
 * Sends `Request2` objects through a Volley `RequestQueue` whose listeners run on a dedicated
 * "volley" `HandlerThread` instead of the main thread. The queue, disk cache and thread are static
 * and shared. The constructor starts the thread, and `init` builds and starts the queue with four
 * network dispatchers and a 10 MB cache. `send` enqueues only once `init` has created the queue;
 * before that, requests are dropped without any callback. Each request gets a single attempt, with
 * no retries.
 */
package com.prirara.module.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.prirara.module.sdk.network.api.NetworkCallbacks;
import com.prirara.module.sdk.network.api.Request2;
import com.prirara.module.sdk.network.impl.Body;
import com.prirara.module.sdk.network.volley.ByteArrayRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用Volley作为网络请求
 */
public class VolleyEngine implements NetworkCallbacks.Engine {
    /**
     * Stays null until `init` runs; `enqueue` checks for that.
     */
    private static RequestQueue requestQueue;
    private static DiskBasedCache diskCache;
    private static HandlerThread handlerThread;

    private static class Holder {
        public static final VolleyEngine INSTANCE = new VolleyEngine();
    }

    public static VolleyEngine getUrl() {
        return Holder.INSTANCE;
    }

    private VolleyEngine() {
        handlerThread = new HandlerThread("volley");
        handlerThread.start();
    }

    @Override
    public void init(Context context) {
        diskCache = new DiskBasedCache(StorageUtils.getCacheFile(context, "volley"), 10 * 1024 * 1024);
        BasicNetwork basicNetwork = new BasicNetwork(new HurlStack());
        // `ExecutorDelivery` posts responses and errors through this `Handler`, so callbacks run
        // on the "volley" thread's looper.
        ExecutorDelivery delivery = new ExecutorDelivery(new Handler(getLooper()));

        // 4 is the number of network dispatcher threads reading from this queue.
        requestQueue = new RequestQueue(diskCache, basicNetwork, 4, delivery);
        requestQueue.start();
    }

    /**
     * Recreates the thread if it is null. `HandlerThread.getLooper` blocks until the thread has
     * prepared its looper.
     */
    public static Looper getLooper() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("volley");
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }

    @Override
    public void send(final Request2 request, final NetworkCallbacks.ResponseCallback callback) {
        // The anonymous subclass reads headers and body from the `Request2` when Volley asks for
        // them, instead of copying them here. The timeout is at least 5000 ms: a `Request2`
        // timeout of 0, the builder default, becomes 5000 ms, while 8000 stays 8000.
        ByteArrayRequest volleyRequest = new ByteArrayRequest(toVolleyMethod(request), request.getUrl(), new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                // 接受返回的响应
                if (callback != null) {
                    // A null response is reported as an empty body.
                    callback.onSuccess(response != null ? response : new byte[0]);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 出现错误
                if (callback != null) {
                    // Errors that carry no network response, such as timeouts or no connection,
                    // are reported with status code 0.
                    callback.onError(error.getMessage(), error.networkResponse != null ? error.networkResponse.statusCode : 0);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Rebuilt from the `Request2` each time Volley requests the headers.
                return buildHeaders(request);
            }

            @Override
            public byte[] getBody() {
                // A null result means no body is written.
                return buildBody(request);
            }
        };

        // 设置网络请求超时的时间（最少5s，不重试）
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(Math.max(request.getTimeout(), 5000), 0, 0.0F));
        // Unlike `OkHttpEngine`, sending here does not cancel earlier requests that share the tag.
        enqueue(volleyRequest, request.getTag());
    }

    /**
     * 从以前保存的header形式中获取头信息
     *
     * @param request 获取所需的头信息
     * @return 头信息集合，用于请求头
     */
    private static Map<String, String> buildHeaders(Request2 request) {
        // A `HashMap` does not keep the `SimpleArrayMap` index order. Keys cannot repeat, because
        // the source is itself a map.
        Map<String, String> headers = new HashMap<>();
        SimpleArrayMap<String, String> headerMap = request.getHeaders().getHeaders();
        int size = headerMap.size();
        for (int i = 0; i < size; i++) {
            headers.put(headerMap.keyAt(i), headerMap.valueAt(i));
        }
        return headers;
    }

    /**
     * 转换成Volley能够处理的请求方式
     *
     * @param request 将被转换的请求数据
     * @return volley请求所能用的请求方式
     */
    private static int toVolleyMethod(Request2 request) {
        // Matching is case-sensitive, and null or unknown methods stay GET. For example, "post" is
        // sent as GET.
        int method = Request.Method.GET;
        String _method = request.getMethod();
        if (TextUtils.equals("GET", _method)) {
            method = Request.Method.GET;

        } else if (TextUtils.equals("POST", _method)) {
            method = Request.Method.POST;

        } else if (TextUtils.equals("PUT", _method)) {
            method = Request.Method.PUT;

        } else if (TextUtils.equals("DELETE", _method)) {
            method = Request.Method.DELETE;

        } else if (TextUtils.equals("OPTIONS", _method)) {
            method = Request.Method.OPTIONS;

        } else if (TextUtils.equals("PATCH", _method)) {
            method = Request.Method.PATCH;
        }
        return method;
    }

    /**
     * 从以前保存的内容中获取内容
     *
     * @param request 获取所需的内容
     */
    private static byte[] buildBody(Request2 request) {
        // Bytes take precedence over text, and text is encoded with the platform default charset.
        // A null `Body`, or one with no bytes and empty text, yields null.
        try {
            Body body = request.getBody();
            if (body.getBytes() != null) {
                return body.getBytes();

            } else if (!TextUtils.isEmpty(body.getText())) {
                return body.getText().getBytes();
            }

        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 将请求对象加入请求队列，并根据“Tag”标签值对其进行分类
     *
     * @param request 要请求的网络分装内容
     * @param tag     请求取消的tag标签
     */
    private static void enqueue(Request<?> request, Object tag) {
        // Other `Request2` implementations may return a null tag, in which case the request stays
        // untagged.
        if (tag != null) {
            request.setTag(tag);
        }
        // Before `init`, the queue is null and the request is discarded without any callback.
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }
}
