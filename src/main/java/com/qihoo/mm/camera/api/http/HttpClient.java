package com.qihoo.mm.camera.api.http;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.mm.camera.callback.Callback2;
import com.qihoo.mm.camera.net.request.RequestCall;
import com.qihoo.mm.camera.request.GetRequestBuilder;
import com.qihoo.mm.camera.request.PostRequestBuilder;
import com.qihoo.mm.camera.request.RequestBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The app's one OkHttp client: hands out request builders and runs their calls, reporting each outcome
 * to the callback on the main thread.
 */
public class HttpClient {
    private static volatile HttpClient sInstance;

    private final OkHttpClient okHttpClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    public static RequestBuilder get() {
        return new GetRequestBuilder();
    }

    public static RequestBuilder newRequest() {
        return get();
    }

    public static RequestBuilder post() {
        return new PostRequestBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    /**
     * Runs the prepared call; a non-successful status or a parse failure is reported through onError.
     */
    public void execute(final RequestCall requestCall, Callback2 callback) {
        final Callback2 cb = callback == null ? Callback2.EMPTY : callback;
        final int id = requestCall.getBaseRequest().getRequestId();
        requestCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(call, e, cb, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFail(call, new IOException("Canceled!"), cb, id);
                    } else if (!cb.isSuccess(response, id)) {
                        sendFail(call, new IOException("request failed, response's code is : " + response.code()), cb, id);
                    } else {
                        sendSuccess(cb.parseResponse(response, id), cb, id);
                    }
                } catch (Exception e) {
                    sendFail(call, e, cb, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFail(final Call call, final Exception e, final Callback2 cb, final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onError(call, e, id);
            }
        });
    }

    private void sendSuccess(final Object result, final Callback2 cb, final int id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onResponse(result, id);
            }
        });
    }
}
