/*
 * Builds the WindowManager.LayoutParams for the full-screen lock screen overlay, choosing one of
 * two builders by platform level. Both produce a transparent MATCH_PARENT window of
 * TYPE_SYSTEM_ERROR, pinned to portrait and the top edge, that shows over the keyguard and
 * dismisses it. The two builders differ only in a few flags.
 */
package com.seltarix.lockscreen.service;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class LayoutParamsFactory {

    public static WindowManager.LayoutParams createLayoutParams(Context context) {
        // Below KITKAT (API 19) the legacy builder is used; KITKAT and later get the modern one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return createLegacyLayoutParams(context);
        }
        return createModernLayoutParams(context);
    }

    private static WindowManager.LayoutParams createModernLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;
        // FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard, and
        // FLAG_DISMISS_KEYGUARD removes a keyguard that has no secure lock. FLAG_LAYOUT_NO_LIMITS
        // lets the window extend past the screen decorations.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // This method is reached only on KITKAT or later, so the steps under both version checks
        // below run every time. The result is sticky immersive mode with the navigation and status
        // bars hidden and translucent.
        params.systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            params.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            params.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.dimAmount = 0.0f;
        params.gravity = Gravity.TOP;
        params.packageName = context.getPackageName();

        return params;
    }

    private static WindowManager.LayoutParams createLegacyLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSPARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Adds FLAG_LAYOUT_IN_SCREEN and FLAG_NOT_TOUCH_MODAL to the modern flag set.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window go to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Unlike the modern builder, this one does not set SYSTEM_UI_FLAG_HIDE_NAVIGATION.
        params.systemUiVisibility |= (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.systemUiVisibility |= (View.SYSTEM_UI_FLAG_FULLSCREEN);
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.dimAmount = 0.0f;
        params.gravity = Gravity.TOP;
        params.packageName = context.getPackageName();

        return params;
    }
}
