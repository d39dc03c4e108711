package com.qihoo360.common.utils;

import android.os.Binder;
import android.os.Process;

/**
 * Guards CoreService's binder: only the app's own uid may call it.
 */
public class PermissionUtil {
    public static void ensureCallerPermissionByUid(String tag) {
        int uid = Binder.getCallingUid();
        if (uid != Process.myUid()) {
            throw new SecurityException(tag + ": caller uid " + uid + " is not allowed");
        }
    }
}
