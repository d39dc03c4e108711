package com.prirara.module.kit.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static NetworkInfo activeInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = context != null ? activeInfo(context) : null;
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = context != null ? activeInfo(context) : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** TYPE_NONE, TYPE_WIFI or TYPE_MOBILE. */
    public static int getNetWorkType(Context context) {
        if (!isNetworkAvailable(context)) {
            return TYPE_NONE;
        }
        return isWifiConnected(context) ? TYPE_WIFI : TYPE_MOBILE;
    }
}
