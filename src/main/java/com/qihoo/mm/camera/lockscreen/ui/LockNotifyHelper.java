package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;

/**
 * The notification cards of the lock screen: listened for while it shows. The card controller is
 * built on start, as the container finds its card list only after making this helper.
 */
public class LockNotifyHelper {
    private final Context context;
    private final SWTContainer container;
    private NotifyCardController controller;

    public LockNotifyHelper(Context context, SWTContainer container) {
        this.context = context;
        this.container = container;
    }

    public void start() {
        if (controller == null) {
            controller = new NotifyCardController(context, container);
        }
        controller.registerNotifyReceiver();
    }

    public void stop() {
        if (controller != null) {
            controller.unregisterNotifyReceiver();
        }
    }
}
