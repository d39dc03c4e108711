package com.meldabex.lockscreen.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.Set;

/**
 * Platform calls of the lock screen: the keyguard state, the activity an intent opens, the app used
 * last, and whether an activity may be started by this app.
 */
public class AndroidApiHelper {
    /** Whether the keyguard is showing; the fallback when it cannot be told. */
    public static boolean isKeyguardLocked(Context context, boolean fallback) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km == null ? fallback : km.isKeyguardLocked();
    }

    /** The activity the intent opens by default, or null. */
    public static ComponentName getBestActivity(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * The top activity of the most recent task whose package is in the white list and that is not
     * excluded, or null.
     */
    @SuppressWarnings("deprecation")
    public static ComponentName getLastUsedActivity(Context context, Set<String> whiteList, Set<ComponentName> excluded) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                ComponentName top = task.topActivity;
                if (top != null && whiteList.contains(top.getPackageName()) && !excluded.contains(top)) {
                    return top;
                }
            }
        }
        return null;
    }

    /** Whether this app may start the activity: it is its own, or exported without a permission it lacks. */
    public static boolean checkComponentPermission(Context context, ComponentName component) {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(component, 0);
            if (context.getPackageName().equals(info.packageName)) {
                return true;
            }
            return info.exported && (info.permission == null
                    || context.checkCallingOrSelfPermission(info.permission) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            return false;
        }
    }
}
