package com.qihoo.mm.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener when the user pressed the home key (event 1) or opened the recent apps
 * (event 2), from the system-dialogs broadcast.
 */
public class HomeReceiver extends BroadcastReceiver {
    public interface HomeListener {
        void onHomeEvent(int event);
    }

    private Context context;
    private HomeListener listener;

    public void register(Context context, HomeListener listener) {
        this.context = context;
        this.listener = listener;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if (listener != null && reason != null) {
            if ("homekey".equals(reason)) {
                listener.onHomeEvent(1);
            } else if ("recentapps".equals(reason)) {
                listener.onHomeEvent(2);
            }
        }
    }
}
