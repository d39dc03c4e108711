package com.prirara.module.kit.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that hands its messages to a weakly held callback, so it keeps no owner alive.
 */
public class WeakHandler<T extends WeakHandler.Callback> extends Handler {
    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> ref;

    public WeakHandler(T callback, Looper looper) {
        super(looper);
        ref = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = ref.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
