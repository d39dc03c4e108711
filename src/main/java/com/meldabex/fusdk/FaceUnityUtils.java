package com.meldabex.fusdk;

import android.content.Context;

import com.faceunity.wrapper.faceunity;

/**
 * Sets the FaceUnity SDK up once per process, on the calling (GL) thread.
 */
public class FaceUnityUtils {
    private static boolean initialized;

    public static synchronized void initFuSdkSync(Context context) {
        if (!initialized) {
            faceunity.fuSetup(context.getApplicationContext().getPackageName());
            initialized = true;
        }
    }
}
