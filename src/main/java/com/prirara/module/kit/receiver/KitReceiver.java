package com.prirara.module.kit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.prirara.module.kit.adapter.ReceiverCallback;

/**
 * Base of the kit receivers: registers itself on the application context for its filter.
 */
abstract class KitReceiver extends BroadcastReceiver {
    final ReceiverCallback callback;

    KitReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    abstract IntentFilter filter();

    public void register(Context context) {
        try {
            context.getApplicationContext().registerReceiver(this, filter());
        } catch (Exception e) {
        }
    }
}
