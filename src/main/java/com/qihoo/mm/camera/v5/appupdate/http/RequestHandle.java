/*
 * Wraps an AsyncHttpClient request handle as an UpdateTask. With no request set, cancel does
 * nothing and isCancelled returns true; otherwise both delegate, and cancel allows interruption.
 */
package com.qihoo.mm.camera.v5.appupdate.http;

import com.qihoo.mm.camera.v5.appupdate.api.UpdateTask;

/**
 * 取消网络请求
 */
public class RequestHandle implements UpdateTask {

    private com.loopj.android.http.RequestHandle request;

    public RequestHandle() {
    }

    public void setRequest(com.loopj.android.http.RequestHandle request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel(true);
        }
    }

    @Override
    public boolean isCancelled() {
        return request == null || request.isCancelled();
    }
}
