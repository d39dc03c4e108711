package com.prirara.module.sdk.util;

import android.content.Context;

public class StorageUtils {
    public static long getTotalSize(Context context) {
        return context.getFilesDir().getTotalSpace();
    }

    public static long getFreeSize(Context context) {
        return context.getFilesDir().getUsableSpace();
    }
}
