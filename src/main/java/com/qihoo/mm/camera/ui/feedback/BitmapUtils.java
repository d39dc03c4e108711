package com.qihoo.mm.camera.ui.feedback;

import android.graphics.Bitmap;
import android.net.Uri;

import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads the images picked for a feedback at a small size and writes them as JPEG files.
 */
class BitmapUtils {
    /** The image scaled down by a power of two to at least the given size; null if unreadable. */
    static Bitmap decodeUri(Uri uri, int width, int height) {
        return BitmapUtil.decodeUri(uri, width, height, AppContextHolder.getContext());
    }

    static boolean saveToFile(Bitmap bitmap, File file, int quality) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
