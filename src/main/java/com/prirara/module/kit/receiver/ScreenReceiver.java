package com.prirara.module.kit.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.prirara.module.kit.adapter.ReceiverCallback;

public class ScreenReceiver extends KitReceiver {
    public ScreenReceiver(ReceiverCallback callback) {
        super(callback);
    }

    @Override
    IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            callback.onScreenOn(context);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            callback.onScreenOff(context);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            callback.onUserPresent(context);
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            callback.onBatteryChanged(context, scale > 0 ? level * 100 / scale : level, isCharging(intent));
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            callback.onPowerConnected(context, true);
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            callback.onPowerDisconnected(context, false);
        }
    }

    private static boolean isCharging(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
