package com.qihoo360.mobilesafe.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds one of the app's services with the given action.
 */
public class ServiceBinder {
    public static boolean bindService(Context context, Class<?> service, String action, ServiceConnection connection, int flags) {
        Intent intent = new Intent(action).setClass(context, service);
        try {
            return context.bindService(intent, connection, flags);
        } catch (SecurityException e) {
            return false;
        }
    }
}
