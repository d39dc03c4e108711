/*
 * Checks whether the app may draw overlay windows by querying AppOpsManager.checkOpNoThrow through
 * reflection with the app's uid and package name. hasOverlayPermission answers false only when the
 * query returns an Integer other than MODE_ALLOWED. Every failure path, and every release before
 * KitKat, answers true.
 */
package com.seltarix.lockscreen.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OverlayPermission {

    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return true;
        try {
            Object mode = checkOverlayOp(context);
            // Example: a result of MODE_IGNORED gives false. A null result, meaning the query
            // failed or the method was not found, falls through to true.
            if (mode != null && mode instanceof Integer) {
                return ((Integer) mode).intValue() == AppOpsManager.MODE_ALLOWED;
            }
        }
        catch (Exception exception) {
        }
        return true;
    }

    /**
     * Returns the raw op mode, or null when the package lookup, the method lookup or the
     * invocation fails. The uid comes from the app's own ApplicationInfo, because checkOpNoThrow
     * needs both uid and package name.
     */
    private static Object checkOverlayOp(Context context) {
        Object opResult = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo=null;
        try {
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return opResult;
        }
        Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
        Method checkOpNoThrowMethod = findMethod(appOps,
                "checkOpNoThrow", int.class, int.class, String.class);
        if (checkOpNoThrowMethod != null) {
            //OP_SYSTEM_ALERT_WINDOW
            int op = 24;
            try {
                try {
                    // getField sees only public fields, so when the constant is not exposed the
                    // fallback value above is used.
                    Field opField = appOps.getClass().getField(
                            "OP_SYSTEM_ALERT_WINDOW");
                    op = (Integer) opField.get(null);
                } catch (NoSuchFieldException ignore) {
                }
                opResult = checkOpNoThrowMethod.invoke(appOps,
                        new Object[]{Integer.valueOf(op),
                                Integer.valueOf(appInfo.uid), appInfo.packageName});
            } catch (IllegalArgumentException e) {
                return opResult;
            } catch (IllegalAccessException e) {
                return opResult;
            } catch (Exception e) {
                return opResult;
            }
        }
        return opResult;
    }

    /**
     * Only public methods, including inherited ones, are found. A missing method or a denied
     * lookup returns null instead of throwing.
     */
    private static Method findMethod(Object target, String name,
                                     Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = target.getClass().getMethod(name, parameterTypes);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }
        return method;
    }
}
