package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;

/**
 * The notification cards of the lock screen: listened for while it shows.
 */
public class LockNotifyHelper {
    private final NotifyCardController controller;

    public LockNotifyHelper(Context context, SWTContainer container) {
        controller = new NotifyCardController(context, container);
    }

    public void start() {
        controller.registerNotifyReceiver();
    }

    public void stop() {
        controller.unregisterNotifyReceiver();
    }
}
