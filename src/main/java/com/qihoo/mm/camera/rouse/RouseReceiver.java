/*
 * Broadcast receiver whose onReceive is empty, so every delivered intent is accepted without any
 * action.
 */
package com.qihoo.mm.camera.rouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RouseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
