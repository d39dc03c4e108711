/*
 * Receives either a parsed response or an error code. AppUpdateNetWorkHelper delivers both on the
 * main thread.
 */
package com.qihoo.mm.camera.v5.appupdate.api;

public interface ResultCallback<NetRespondBean> {

    void onResult(NetRespondBean respondBean);
    void onError(int error,Throwable throwable);

}
