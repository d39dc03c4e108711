package com.qihoo.mm.camera.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;

/**
 * Keeps the system gallery in step with the pictures and videos the app writes and deletes.
 */
public class MediaStoreUtils {

    /** Has the media scanner index a file the app wrote. */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Adds a JPEG the app wrote to the gallery. From Android 10 a row can't name its file; the
     * media scan (scanMediaFile) indexes it there.
     */
    public static void insertImage(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Removes a picture from the gallery; the file itself is deleted by the caller. */
    public static int deleteImage(Context context, String path) {
        return context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }
}
