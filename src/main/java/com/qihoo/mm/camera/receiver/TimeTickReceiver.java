package com.qihoo.mm.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.mm.camera.notify.NotifyScheduler;
import com.qihoo.mm.camera.ui.weather.MorningNightScheduler;

/**
 * Runs the timed notification checks on each minute tick: the pushes of NotifyScheduler and the
 * morning and evening weather of MorningNightScheduler. Each check keeps its own windows.
 */
public class TimeTickReceiver extends BroadcastReceiver {
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyScheduler.checkPushNotify();
        NotifyScheduler.checkWeekendNotify();
        NotifyScheduler.checkNewPhotoNotify();
        NotifyScheduler.checkSlotsNotify();
        if (MorningNightScheduler.isEnabled()) {
            MorningNightScheduler.checkAndNotify();
        }
    }
}
