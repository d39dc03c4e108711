/*
 * Resolves `File` paths under a "magic/" subdirectory of the app's external files or cache
 * directory. It falls back to internal storage when external storage is not usable or resolving it
 * throws. Only paths are built here; no directory is created.
 */
package com.prirara.module.sdk.network;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    /**
     * 返回一个“files/magic/”目录下的文件变量
     */
    public static File getFile(Context context, String name) {
        String filePath = "magic/" + name;
        if (StorageUtils.isExternalStorageUsable()) {
            try {
                return new File(context.getExternalFilesDir(null), filePath);

            } catch (Exception ignored) {
            }
        }
        return new File(context.getFilesDir(), filePath);
    }

    /**
     * 返回一个“cache/magic/”目录下的文件变量
     */
    static File getCacheFile(Context context, String name) {
        String filePath = "magic/" + name;
        if (StorageUtils.isExternalStorageUsable()) {
            try {
                return new File(context.getExternalCacheDir(), filePath);

            } catch (Exception ignored) {
            }
        }
        return new File(context.getCacheDir(), filePath);
    }

    /**
     * 判断外部存储是否可以用
     */
    private static boolean isExternalStorageUsable() {
        try {
            // Storage counts as usable when it is mounted or when primary storage is not
            // removable. Any exception from the platform query is treated as unusable.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable();
        } catch (Exception e) {
            return false;
        }
    }
}
