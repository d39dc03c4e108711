package com.qihoo360.mobilesafe.core.process;

import android.content.Context;
import android.os.Build;

/**
 * Which source tells the foreground app: the running processes list lists other apps only up to
 * Android 5.0 (API 21); later the usage stats are used.
 */
public class ProcessChecks {
    public static boolean shouldUseRunningAppProcesses(Context context) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP;
    }
}
