/*
 * Decides whether the app may draw overlay windows and picks a window type from that answer.
 * canDrawOverlays reaches AppOpsManager's checkOpNoThrow by reflection. It treats any answer it
 * cannot read, and every release before KitKat, as permitted.
 */
package com.qihoo.mm.camera.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OverlayPermissionUtil {

    public static int getOverlayWindowType(Context context) {
        int windowType;

        // Without permission, N and below fall back to TYPE_TOAST; newer releases get TYPE_PHONE
        // in both cases.
        if (canDrawOverlays(context)) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        return windowType;
    }

    private static Object getOpsResult(Context context) {
        PackageManager manager = context.getPackageManager();
        int operation;
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = manager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // The operation code comes from the OP_SYSTEM_ALERT_WINDOW field when the class exposes
        // it, and otherwise from a fixed fallback value. The result is whatever checkOpNoThrow
        // returns for this uid and package, or null if the package lookup, the method lookup or
        // the call fails.
        Object systemService = context.getSystemService("appops");
        Method checkOpNoThrowMethod = findMethod(systemService, "checkOpNoThrow", Integer.TYPE,
                Integer.TYPE, String.class);
        if (checkOpNoThrowMethod != null) {
            try {
                try {
                    Field field = systemService.getClass().getField("OP_SYSTEM_ALERT_WINDOW");
                    operation = (Integer) field.get(null);
                } catch (NoSuchFieldException e) {
                    operation = 24;
                }
                return checkOpNoThrowMethod.invoke(systemService, operation, applicationInfo.uid,
                        applicationInfo.packageName);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the method is absent or access to it is denied.
     */
    private static Method findMethod(Object systemService, String checkOpNoThrow, Class<?>... clsArr) {
        Method checkOpNoThrowMethod = null;
        try {
            checkOpNoThrowMethod = systemService.getClass().getMethod(checkOpNoThrow, clsArr);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }
        return checkOpNoThrowMethod;
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            try {
                Object result = getOpsResult(context);
                // Only MODE_ALLOWED counts as granted, so any other Integer mode gives false; a
                // null or non-Integer result falls through to true.
                if (result != null && (result instanceof Integer)) {
                    return (Integer) result == AppOpsManager.MODE_ALLOWED;
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

}
