package com.qihoo.mm.camera.applock.helper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * The window of the unlock overlay and its dialogs: full screen over other apps.
 */
public class WindowParamsHelper {
    @SuppressWarnings("deprecation")
    public static int getWindowType(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }

    /** With drawUnderStatusBar the window also covers the status bar, which is then see-through. */
    public static int getFlags(boolean drawUnderStatusBar) {
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        if (drawUnderStatusBar) {
            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        return flags;
    }

    public static WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = getWindowType(context);
        params.flags = getFlags(true);
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP;
        params.packageName = context.getPackageName();
        return params;
    }

    /** The content must keep clear of the status bar when the window is drawn under it. */
    public static boolean needsStatusBarPadding(Context context, WindowManager.LayoutParams params) {
        return params != null && (params.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }
}
