package com.qihoo360.mobilesafe.util;

import android.content.Context;
import android.content.ServiceConnection;

import com.qihoo360.common.utils.Utils;

/**
 * Binds one of the app's services with the given action.
 */
public class ServiceBinder {
    public static boolean bindService(Context context, Class<?> service, String action, ServiceConnection connection, int flags) {
        return Utils.bindService(context, service, action, connection, flags);
    }
}
