/*
 * Handle for a running download that lets the caller cancel it and check whether it was cancelled.
 */
package com.qihoo.mm.camera.v5.appupdate.api;

public interface UpdateTask {
    void cancel();
    boolean isCancelled();
}
