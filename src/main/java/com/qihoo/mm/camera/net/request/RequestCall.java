/*
 * Turns a BaseRequest into an OkHttp Call and sends it through the HttpClient singleton.
 * prepareCall builds the Request, then uses the shared OkHttpClient as is, or, when any timeout is
 * set, a derived client with those timeouts and a RetryInterceptor. enqueue calls prepareCall,
 * reports the built request to the callback and hands itself to HttpClient.execute, so call and
 * request are set before that hand-off.
 */
package com.qihoo.mm.camera.net.request;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.qihoo.mm.camera.callback.Callback2;
import com.qihoo.mm.camera.api.http.HttpClient;

/**
 * RequestCall：主要用来发起异步请求，或获取RealCall对象
 *
 * <ul>
 * <li>prepareCall() 获取RealCall对象</li>
 * <li>enqueue() 异步请求</li>
 * <li>getCall() 获得最终请求的RealCall</li>
 * </ul>
 */
public class RequestCall {
    private BaseRequest baseRequest;

    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;

    private OkHttpClient client;
    private int retryCount = 0;

    private Call call;
    private Request request;

    public RequestCall(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }

    public Call prepareCall(Callback2 callback) {
        request = buildRequest(callback);

        // Once any timeout is set, the unset ones default to 10000 ms and are written back to the
        // fields; e.g. setConnectTimeout(5000) alone gives read 10000, write 10000, connect 5000.
        // The retry interceptor is only added on this path, so setRetryCount has effect only when
        // a timeout is also set.
        if (readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            readTimeout = readTimeout > 0 ? readTimeout : 10000L;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 10000L;
            connectTimeout = connectTimeout > 0 ? connectTimeout : 10000L;

            // newBuilder keeps the base client's settings and shares its resources while
            // overriding the timeouts for this call's client only.
            client = HttpClient.getInstance().getOkHttpClient().newBuilder()
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .addInterceptor(new RetryInterceptor(retryCount))
                    .build();
            call = client.newCall(request);
        } else {
            call = HttpClient.getInstance().getOkHttpClient().newCall(request);
        }
        return call;
    }

    private Request buildRequest(Callback2 callback) {
        return baseRequest.buildRequest(callback);
    }

    /**
     * 异步请求
     */
    public void enqueue(Callback2 callback) {
        prepareCall(callback);
        // The callback sees the built request and the request id before the call is handed to
        // HttpClient.
        if (callback != null) {
            callback.onRequest(request, getBaseRequest().getRequestId());
        }
        HttpClient.getInstance().execute(this, callback);
    }

    /**
     * Same as enqueue.
     */
    public void execute(Callback2 callback) {
        enqueue(callback);
    }

    /**
     * Null until prepareCall has run.
     */
    public Call getCall() {
        return call;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public RequestCall setConnectTimeout(long timeout) {
        connectTimeout = timeout;
        return this;
    }

    public RequestCall setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
