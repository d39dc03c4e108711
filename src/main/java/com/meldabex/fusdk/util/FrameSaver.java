/*
 * Hands a captured Bitmap from GLUtil's capture thread to a waiting caller. captured appends to a
 * static list and notifies, while waitWithTimeout blocks on the same lock for up to 4 seconds.
 */
package com.meldabex.fusdk.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.meldabex.fusdk.facedetect.FUFaceDetect;

import java.util.ArrayList;
import java.util.List;

public class FrameSaver {

    private static Object lock = new Object();
    private static List<Bitmap> bitmaps = new ArrayList<>();

    public static Bitmap waitWithTimeout() {
        Bitmap result = null;
        synchronized (lock) {
            try {
                lock.wait(4 * 1000);
                // Only a single queued bitmap is returned; any other count yields null and leaves
                // the list as it is. A bitmap queued before the wait began is still found, but
                // only after the full timeout.
                if (bitmaps.size() == 1) {
                    result = bitmaps.remove(0);
                } else {
                    if (FUFaceDetect.DEBUG) {
                        Log.e(FUFaceDetect.TAG, ":" +bitmaps.size());
                    }
                    result = null;
                }
            } catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }

    public static void captured(final Bitmap bitmap) {
        synchronized (lock) {
            bitmaps.add(bitmap);
            lock.notify();
        }
    }
}
