package com.meldabex.adv.component;

import android.content.Context;

import com.meldabex.adv.help.AdvDataHelper;
import com.prirara.module.kit.adapter.ReceiverCallback;

/**
 * Passes the system events on to the app's callback, and lets the ad SDK see installs.
 */
public class AdvReceiverCallback extends ReceiverCallback {
    private final ReceiverCallback callback;

    public AdvReceiverCallback(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTimeTick(Context context) {
        if (callback != null) callback.onTimeTick(context);
    }

    @Override
    public void onTimeChanged(Context context) {
        if (callback != null) callback.onTimeChanged(context);
    }

    @Override
    public void onTimezoneChanged(Context context) {
        if (callback != null) callback.onTimezoneChanged(context);
    }

    @Override
    public void onDateChanged(Context context) {
        if (callback != null) callback.onDateChanged(context);
    }

    @Override
    public void onScreenOn(Context context) {
        if (callback != null) callback.onScreenOn(context);
    }

    @Override
    public void onScreenOff(Context context) {
        if (callback != null) callback.onScreenOff(context);
    }

    @Override
    public void onUserPresent(Context context) {
        if (callback != null) callback.onUserPresent(context);
    }

    @Override
    public void onBatteryChanged(Context context, int level, boolean charging) {
        if (callback != null) callback.onBatteryChanged(context, level, charging);
    }

    @Override
    public void onPowerConnected(Context context, boolean charging) {
        if (callback != null) callback.onPowerConnected(context, charging);
    }

    @Override
    public void onPowerDisconnected(Context context, boolean charging) {
        if (callback != null) callback.onPowerDisconnected(context, charging);
    }

    @Override
    public void onWifiConnected(Context context) {
        if (callback != null) callback.onWifiConnected(context);
    }

    @Override
    public void onMobileConnected(Context context) {
        if (callback != null) callback.onMobileConnected(context);
    }

    @Override
    public void onPackageAdd(Context context, String pkg) {
        AdvDataHelper.checkPkName(pkg, false);
        if (callback != null) callback.onPackageAdd(context, pkg);
    }

    @Override
    public void onPackageRemoved(Context context, String pkg) {
        if (callback != null) callback.onPackageRemoved(context, pkg);
    }

    @Override
    public void onPackageReplaced(Context context, String pkg) {
        if (callback != null) callback.onPackageReplaced(context, pkg);
    }

    @Override
    public void onPackageUpdateRemoved(Context context, String pkg) {
        if (callback != null) callback.onPackageUpdateRemoved(context, pkg);
    }
}
