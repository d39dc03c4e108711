package com.qihoo360.mobilesafe.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread, optionally with a callback for its messages.
 */
public class MessageHandlerWrapper extends Handler {

    public MessageHandlerWrapper() {
        super(Looper.getMainLooper());
    }

    public MessageHandlerWrapper(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
