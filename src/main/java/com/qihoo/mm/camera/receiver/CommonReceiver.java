package com.qihoo.mm.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.mm.camera.v5.appupdate.utils.AppUpdateUtil;

/**
 * CoreService's receiver of system events: a screen change refreshes its state and checks for an
 * app update (at most once a day), unlocking also looks for new photos, and a network change
 * syncs the pushed ads.
 */
public class CommonReceiver extends BroadcastReceiver {
    public interface CommonReceiverListener {
        void refreshState();

        void scanNewPhotos();

        void onPushSync();
    }

    private final CommonReceiverListener listener;

    public CommonReceiver(CommonReceiverListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            listener.onPushSync();
        } else {
            listener.refreshState();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.scanNewPhotos();
                AppUpdateUtil.checkUpdate(context, AppUpdateUtil.NotifyType.UN_LOCK, 0, 0);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                AppUpdateUtil.checkUpdate(context, AppUpdateUtil.NotifyType.SCREEN_ON, 0, 0);
            }
        }
    }
}
