/*
 * Main-looper Handler that forwards each message to the BaseListenerLocation that created it,
 * holding that location only weakly; once the location has been garbage collected, messages are
 * dropped.
 */
package com.meldabex.location.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class LocationHandler extends Handler {

    private final WeakReference<BaseListenerLocation> mWeakReference;

    public LocationHandler(BaseListenerLocation location) {
        super(Looper.getMainLooper());// 获取主线程的 MainHandler
        mWeakReference = new WeakReference<>(location);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        BaseListenerLocation location = mWeakReference != null ? mWeakReference.get() : null;
        if (location != null && msg != null) {
            location.handleMessage(msg);
        }
    }
}
