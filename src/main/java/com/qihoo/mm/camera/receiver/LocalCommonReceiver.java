package com.qihoo.mm.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Local receiver of the app's finish broadcast: CoreService stops, and the open screens are asked
 * to close with the REBOOT_APP_SCREEN broadcast they listen to.
 */
public class LocalCommonReceiver extends BroadcastReceiver {
    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("pola.cam.video.android.ACTION_FINISH"));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pola.cam.video.android.REBOOT_APP_SCREEN"));
    }
}
