/*
 * Wraps an OkHttp call as an UpdateTask: cancel and isCancelled delegate to the call, which
 * NetWorkLayerInterface attaches through setCall after enqueueing the request.
 */
package com.qihoo.mm.camera.v5.appupdate.http;

import com.qihoo.mm.camera.v5.appupdate.api.UpdateTask;

import okhttp3.Call;

public class OkHttpRequestHandle implements UpdateTask{

    private Call call;
    private boolean canceled = false;

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean isCancelled() {
        return call.isCanceled();
    }

    void setCall(Call call) {
        this.call = call;
    }

    void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
