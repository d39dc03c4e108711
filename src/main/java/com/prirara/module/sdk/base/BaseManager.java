package com.prirara.module.sdk.base;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.prirara.module.kit.base.WeakHandler;

/**
 * Base of the ad module's managers: a handler on the main looper that hands messages to
 * {@link #handleMessage}, and named worker loopers.
 */
public abstract class BaseManager implements WeakHandler.Callback {
    protected final WeakHandler<BaseManager> baseHandler = new WeakHandler<BaseManager>(this, Looper.getMainLooper());

    protected static Looper createLooper(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread.getLooper();
    }

    @Override
    public abstract void handleMessage(Message msg);
}
