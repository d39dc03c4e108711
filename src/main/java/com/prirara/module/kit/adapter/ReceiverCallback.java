package com.prirara.module.kit.adapter;

import android.content.Context;

/**
 * Receives the system broadcasts that the kit receivers listen to; every callback does nothing
 * unless overridden.
 */
public abstract class ReceiverCallback {
    public void onTimeTick(Context context) {
    }

    public void onTimeChanged(Context context) {
    }

    public void onTimezoneChanged(Context context) {
    }

    public void onDateChanged(Context context) {
    }

    public void onScreenOn(Context context) {
    }

    public void onScreenOff(Context context) {
    }

    public void onUserPresent(Context context) {
    }

    public void onBatteryChanged(Context context, int level, boolean charging) {
    }

    public void onPowerConnected(Context context, boolean charging) {
    }

    public void onPowerDisconnected(Context context, boolean charging) {
    }

    public void onWifiConnected(Context context) {
    }

    public void onMobileConnected(Context context) {
    }

    public void onPackageAdd(Context context, String pkg) {
    }

    public void onPackageRemoved(Context context, String pkg) {
    }

    public void onPackageReplaced(Context context, String pkg) {
    }

    public void onPackageUpdateRemoved(Context context, String pkg) {
    }
}
