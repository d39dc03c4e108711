package com.prirara.module.kit.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prirara.module.kit.adapter.ReceiverCallback;

public class DateTimeReceiver extends KitReceiver {
    public DateTimeReceiver(ReceiverCallback callback) {
        super(callback);
    }

    @Override
    IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_TIME_TICK.equals(action)) {
            callback.onTimeTick(context);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            callback.onTimeChanged(context);
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            callback.onTimezoneChanged(context);
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            callback.onDateChanged(context);
        }
    }
}
