/*
 * Raw outcome from the network layer: undecoded response data on success, or an error code with
 * its cause.
 */
package com.qihoo.mm.camera.v5.appupdate.api;

public interface ResponseCallback {
    void onSuccess(Object responseData);
    void onFailure(int code, Throwable throwable);
}
