/*
 * Base for the home loaders: requestLoad starts load only when no load is running, and the
 * subclass calls finishLoad when its result is in. A loader starts detached, so nothing loads
 * until attach; detach also drops the callback. Every entry point checks isInvalid first, so work
 * started before a detach never reaches a stale callback.
 */
package com.qihoo.mm.camera.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseHomeLoader {

    protected Handler handler = new Handler(Looper.getMainLooper());
    protected HomeDataView.Callback callback;

    private boolean loading = false;
    /**
     * Starts true so that isInvalid holds, and requests are ignored, until attach is called.
     */
    private boolean detached = true;

    public void setCallback(HomeDataView.Callback callback) {
        this.callback = callback;
    }

    public abstract void load();

    public void attach(Bundle savedInstanceState) {
        detached = false;
    }

    public void detach() {
        callback = null;
        detached = true;
    }

    public void onRestoreState(Bundle savedState) {
    }

    public void requestLoad() {
        if (isInvalid()) {
            return;
        }
        // A second request during a load does not start another one; it only reports onFinished
        // after 400 ms. Validity is checked again inside the runnable, because the loader may be
        // detached by then.
        if (loading) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInvalid()) {
                            callback.onFinished();
                        }
                    }
                }, 400);
            }
        } else {
            loading = true;
            load();
        }
    }

    public void finishLoad(boolean success) {
        if (isInvalid()) {
            return;
        }
        // Clearing the flag here is what lets the next requestLoad call load again.
        loading = false;
        callback.onFinished();
    }

    protected boolean isInvalid() {
        return callback == null || detached;
    }
}
