/*
 * Gives subclasses a handler on the main looper that forwards messages to onMessage through a weak
 * reference, so a queued message does not keep the host reachable. Once the host has been
 * collected, its messages are dropped. Finalization clears any callbacks and messages still
 * pending.
 */
package com.qihoo.mm.camera.ui.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.lang.ref.WeakReference;

public abstract class WeakHandlerBase {

    protected static final Context appContext = AppContextHolder.getContext();
    protected WeakHandler2 uiHandler = new WeakHandler2(this, Looper.getMainLooper());

    protected abstract void onMessage(android.os.Message message);

    @Override
    protected void finalize() throws Throwable {
        uiHandler.removeCallbacksAndMessages(null);
        super.finalize();
    }

    protected final static class WeakHandler2 extends Handler {
        private final WeakReference<WeakHandlerBase> weakHost;

        public WeakHandler2(WeakHandlerBase host, Looper looper) {
            super(looper);
            this.weakHost = new WeakReference<WeakHandlerBase>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            WeakHandlerBase host = weakHost.get();
            // A null host means it has been collected; the message is then ignored.
            if (host != null && msg != null) {
                host.onMessage(msg);
            }
        }
    }
}
