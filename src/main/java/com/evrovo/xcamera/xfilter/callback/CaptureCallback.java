/*
 * Receives the outcome of a capture, either as a success flag alone or as a flag together with a
 * bitmap.
 */
package com.evrovo.xcamera.xfilter.callback;

import android.graphics.Bitmap;

public interface CaptureCallback {

    void onResult(boolean success);

    void onResultWithBitmap(boolean success, Bitmap bitmap);
}
