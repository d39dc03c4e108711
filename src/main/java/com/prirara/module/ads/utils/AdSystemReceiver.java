/*
 * Connects the ads module to the system event callbacks of ReceiverCallback. Only onUserPresent
 * does anything: it passes the context to AdShowReporter so ad shows are reported. Every other
 * callback, including screen, time, battery, network and package events, has an empty body and
 * does nothing.
 */
package com.prirara.module.ads.utils;

import android.content.Context;

import com.prirara.module.ads.card.AdShowReporter;
import com.prirara.module.kit.adapter.ReceiverCallback;

public class AdSystemReceiver extends ReceiverCallback{

    @Override
    public void onTimeTick(Context context) {

    }

    @Override
    public void onTimeChanged(Context context) {

    }

    @Override
    public void onTimezoneChanged(Context context) {

    }

    @Override
    public void onDateChanged(Context context) {

    }

    @Override
    public void onScreenOn(Context context) {

    }

    @Override
    public void onScreenOff(Context context) {

    }

    @Override
    public void onUserPresent(Context context) {
        AdShowReporter.getInstance().reportShow(context);
    }

    @Override
    public void onBatteryChanged(Context context, int i, boolean b) {

    }

    @Override
    public void onPowerConnected(Context context, boolean b) {

    }

    @Override
    public void onPowerDisconnected(Context context, boolean b) {

    }

    @Override
    public void onWifiConnected(Context context) {

    }

    @Override
    public void onMobileConnected(Context context) {

    }

    @Override
    public void onPackageAdd(Context context, String s) {

    }

    @Override
    public void onPackageRemoved(Context context, String s) {

    }

    @Override
    public void onPackageReplaced(Context context, String s) {

    }

    @Override
    public void onPackageUpdateRemoved(Context context, String s) {

    }
}
