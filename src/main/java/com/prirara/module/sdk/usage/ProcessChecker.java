package com.prirara.module.sdk.usage;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import com.meldabex.adv.help.init.MagicSdk;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * 进程检查
 *
 */

public class ProcessChecker {

    /**
     * isBackground is true only when no process of another uid is visible and the usage-stats
     * check does not report MODE_ALLOWED. Below API 21 the first check is true, so this is always
     * false there.
     */
    private static final String TAG = ProcessChecker.class.getSimpleName();

    public static boolean isBackground(Context context) {
        return !isAnotherProcessRunning(context) && !ProcessChecker.hasUsageStatsPermission(context);
    }

    /**
     * Below API 21 this is always true. A failing getRunningAppProcesses call gives false.
     */
    public static boolean isAnotherProcessRunning(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;

        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        try {
            return hasProcessFromOtherUid(am.getRunningAppProcesses());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null list gives false and null entries are skipped. The first entry whose uid differs from
     * this process's uid gives true.
     */
    public static boolean hasProcessFromOtherUid(List<ActivityManager.RunningAppProcessInfo> processes) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return true;

        if (processes != null) {
            int myUid = Process.myUid();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p != null) {
                    if (p.uid != myUid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Outside a binder transaction Binder.getCallingUid returns this process's own uid, so the
     * app-op is checked for this app.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        final String op = "android:get_usage_stats";
        final int uid = Binder.getCallingUid();
        final String packageName = MagicSdk.getPackageName(context);
        return checkOpMode(op, uid, packageName, context) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * checkOp is looked up by reflection as a public (String, int, String) method. A missing
     * service, a missing method, a thrown exception or a non-Integer result all give
     * AppOpsManager.MODE_ERRORED.
     */
    public static int checkOpMode(String op, int uid, String packageName, Context context) {

        int result = AppOpsManager.MODE_ERRORED;
        try {
            final Object appOpsManager = context.getSystemService("appops");
            Method m = getMethodSafely(appOpsManager, "checkOp", String.class, int.class, String.class);
            if (m != null) {
                Object mode = m.invoke(appOpsManager, op, uid, packageName);
                if ((mode != null)) {
                    if (mode instanceof Integer) {
                        result = (int) mode;
                    }
                }
            }
        } catch (Exception e) {
        }
        // MODE_ERRORED differs from AppOpsManager.MODE_ALLOWED, so any failure above reads as
        // not allowed in hasUsageStatsPermission.
        return result;
    }

    /**
     * Returns null when the method is missing, not public, or when o is null, because the
     * NullPointerException is caught too.
     */
    private static Method getMethodSafely(Object o, String methodName, Class<?>... parameterTypes) {

        Method m = null;
        try {
            m = o.getClass().getMethod(methodName, parameterTypes);
        } catch (Exception e) {
        }
        return m;
    }
}
