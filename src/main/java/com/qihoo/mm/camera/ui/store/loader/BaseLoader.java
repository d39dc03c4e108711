/*
 * Shared settings for the store content loaders: id, path, and the refresh and cacheEnabled flags.
 * It also provides a main-thread Handler that subclasses use to deliver LoadCallback results on
 * the UI thread.
 */
package com.qihoo.mm.camera.ui.store.loader;

import android.os.Handler;
import android.os.Looper;

public abstract class BaseLoader<T> {
    public interface LoadCallback {
        void onResult(boolean result);
    }

    protected String id;
    protected boolean refresh;
    protected String path;
    protected boolean cacheEnabled;

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseLoader(String id, boolean refresh, String path, boolean cacheEnabled) {
        this.id = id;
        this.refresh = refresh;
        this.path = path;
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * The default does nothing and never calls the callback.
     */
    protected void load(LoadCallback callback) {
    }
}
