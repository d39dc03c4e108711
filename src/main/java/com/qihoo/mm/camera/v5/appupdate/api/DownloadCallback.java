/*
 * Receives download start, failure and byte progress. AppUpdateNetWorkHelper forwards these events
 * on the main thread.
 */
package com.qihoo.mm.camera.v5.appupdate.api;

public interface DownloadCallback {
    void onStart();
    void onError(int code, Throwable e);
    void onProgress(long current, long total);
}
