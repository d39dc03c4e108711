package com.prirara.module.sdk.network.api;

import android.content.Context;

public interface NetworkCallbacks {

    enum EngineType {
        VOLLEY, OK_HTTP;
    }

    /**
     * Gateway is what callers use. Engine carries out the transport and must be initialised before
     * it sends.
     */
    interface Sender {
        void send(Request2 request, ResponseCallback callback);
    }

    /**
     * 发送业务请求
     */
    interface Gateway extends Sender {
    }

    /**
     * 网络请求工具
     */
    interface Engine extends Sender {

        void init(Context context);
    }

    /**
     * 处理网络请求结果
     */
    interface ResponseCallback {

        /**
         * 请求成功后，对返回的内容进行处理。
         *
         * @param bytes 请求数据回来的内容
         */
        void onSuccess(byte[] bytes);

        /**
         * OkHttpEngine reports an empty message and code 0. VolleyEngine passes the HTTP status
         * code, or 0 when the error has no response.
         */
        void onError(String errMsg, int code);
    }
}
