package com.prirara.module.sdk.util.common;

import android.content.Context;

/**
 * Base of the SDK helpers that talk to system services.
 */
public class BaseHelper {
    /** The system service, or null when the system refuses it. */
    protected static Object getService(Context context, String name) {
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }
}
