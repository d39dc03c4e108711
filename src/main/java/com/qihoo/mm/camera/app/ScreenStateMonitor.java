package com.qihoo.mm.camera.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers a receiver for the given screen actions and hands each one to the listener.
 */
public class ScreenStateMonitor {
    public interface ScreenStateListener {
        void handleScreenAction(Context context, Intent intent);
    }

    public static BroadcastReceiver register(Context context, String[] actions, final ScreenStateListener listener) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.handleScreenAction(context, intent);
            }
        };
        context.registerReceiver(receiver, filter);
        return receiver;
    }
}
