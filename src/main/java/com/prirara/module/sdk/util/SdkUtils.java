package com.prirara.module.sdk.util;

import android.content.Context;

import com.prirara.module.kit.tools.SystemKit;

public class SdkUtils {
    /** True while the keyguard is locked; ads are neither loaded nor shown then. */
    public static boolean isLocked(Context context) {
        return SystemKit.isKeyguardLocked(context);
    }
}
