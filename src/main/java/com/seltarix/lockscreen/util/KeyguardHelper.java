/*
 * Tells whether the device's keyguard counts as secured, and if it does not, opens
 * DismissActivity. isDeviceSecure calls KeyguardManager.isKeyguardSecure through reflection, and
 * any failure leaves the answer false. On releases before API 23, a positive pattern auto-lock
 * timeout also counts as secured. dismissIfNotSecure first resets the shared DismissState flag and
 * then launches the activity, so the activity starts from a not-dismissed state.
 */
package com.seltarix.lockscreen.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.seltarix.lockscreen.activity.DismissActivity;

import java.lang.reflect.Method;

public class KeyguardHelper {

    private static boolean keyguardChecked = false;

    public static boolean isDeviceSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        boolean secure = false;
        try {
            Method keyguardManagerIsKeyguardSecure =
                    Class.forName("android.app.KeyguardManager").getMethod("isKeyguardSecure");

            if (keyguardManagerIsKeyguardSecure != null) {
                // Any exception from lookup or invocation, including a missing method, is
                // swallowed and leaves secure at false.
                Object result = keyguardManagerIsKeyguardSecure.invoke(keyguardManager);
                if (result != null) {
                    secure = (Boolean) result;
                } else {
                    secure = false;
                }
            } else {
                secure = false;
            }
        } catch (Throwable th) {
        }
        // Before API 23 a pattern auto-lock timeout also counts as secured
        return !secure && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && Settings.Secure.getLong(context.getContentResolver(), "lock_pattern_autolock", 0L) > 0L ? true : secure;
    }

    public static void dismissIfNotSecure(Context context) {
        if (!isDeviceSecure(context)) {
            try {
                // Resets the flag before the launch so the new activity does not see a dismissal
                // left over from earlier. Any exception from either step is dropped, so callers
                // never learn whether the launch happened.
                DismissActivity.DismissState.getInstance().setDismissed(false);
                LockScreenLauncher.startDismissActivity(context, true, false);
            } catch (Exception e) {
            }
        }
    }
}
