package com.prirara.module.kit.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.prirara.module.kit.adapter.ReceiverCallback;
import com.prirara.module.kit.tools.NetworkUtils;

public class NetworkReceiver extends KitReceiver {
    public NetworkReceiver(ReceiverCallback callback) {
        super(callback);
    }

    @Override
    IntentFilter filter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isWifiConnected(context)) {
            callback.onWifiConnected(context);
        } else if (NetworkUtils.isNetworkAvailable(context)) {
            callback.onMobileConnected(context);
        }
    }
}
