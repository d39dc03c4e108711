package com.qihoo360.common.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.adv.util.Md5DesUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;


/**
 * Helpers for services, dialogs, encodings and the app's data files.
 */
public class Utils {
    private static final String TAG = "Utils";

    /** Binds to a service of this app by class and action; false when it can't be bound. */
    public static boolean bindService(Context context, Class<?> service, String action, ServiceConnection conn,
                                      int flags) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context, service));
        try {
            return context.bindService(intent, conn, flags);
        } catch (Exception e) {
            Log.w(TAG, "bind " + service.getSimpleName() + " failed", e);
            return false;
        }
    }

    public static void unbindService(String tag, Context context, ServiceConnection conn) {
        try {
            context.unbindService(conn);
        } catch (Exception e) {
            Log.w(TAG, tag + ": unbind failed", e);
        }
    }

    /** Dismisses a dialog that is showing. */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }

    public static String encodeBase64(String text) {
        return text == null ? "" : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** The lower-case hex MD5 of a string. */
    public static String getMD5(String text) {
        return Md5DesUtil.md5(text);
    }

    /** The packages of the installed home screens. */
    public static ArrayList<String> getHomeLauncherPackages(Context context) {
        ArrayList<String> packages = new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (!packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    public static long getMemoryTotalKb() {
        return memoryInfo(AppContextHolder.getContext()).totalMem / 1024;
    }

    public static long getMemoryFreeKb() {
        return memoryInfo(AppContextHolder.getContext()).availMem / 1024;
    }

    /**
     * A data file of the app: the updated copy in its files directory when there is one, else the copy
     * shipped in its assets; null when there is neither.
     */
    public static InputStream openLatestInputFile(Context context, String fileName) {
        File updated = new File(context.getFilesDir(), fileName);
        try {
            if (updated.exists()) {
                return new FileInputStream(updated);
            }
            return context.getAssets().open(fileName);
        } catch (Exception e) {
            return null;
        }
    }

    /** When the updated copy of a data file was written; 0 when only the shipped one exists. */
    public static long getLatestFileTimestamp(Context context, String fileName) {
        File updated = new File(context.getFilesDir(), fileName);
        return updated.exists() ? updated.lastModified() : 0;
    }

    /**
     * The DES-encrypted data files are hidden resources that this build does not decode: always null,
     * which the callers take as a list that is absent.
     */
    public static InputStream getDESDecryptInputStream(InputStream in, String key) {
        return null;
    }

    /** DES-encrypted texts are not decoded in this build: always null, as for a text that can't be read. */
    public static String DES_decrypt(String base64, String key) {
        return null;
    }
}
