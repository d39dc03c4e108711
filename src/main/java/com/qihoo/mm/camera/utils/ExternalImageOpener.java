package com.qihoo.mm.camera.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.io.File;

/**
 * 外部应用打开一张图片的需求
 */

public class ExternalImageOpener {

    public static void openImage(Activity activity, Intent intent) {
        if (activity != null && intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            String uriString = Uri.decode(intent.getDataString());
            final String EXTRA_TARGET_PATH_LONG = "file://";
            if (uriString.startsWith(EXTRA_TARGET_PATH_LONG)) {
                String picture = uriString.substring(EXTRA_TARGET_PATH_LONG.length());
                openImagePath(activity, picture);
            } else {
                final String COLUMN_TARGET_IMAGE = "_data";
                String[] columns = {
                        COLUMN_TARGET_IMAGE
                };
                Cursor imageCursor = null;
                try {
                    // A null cursor, an empty result and any exception thrown here all end the
                    // same way: the album opens and the not-found toast is shown.
                    imageCursor = activity.getContentResolver().query(uri, columns, null, null, null);
                    if (null == imageCursor) {
                        openPhotosAlbum(activity);
                        ToastHelper.getInstance().show(R.string.photo_not_found);
                        return;
                    } else {
                        int column_index = imageCursor.getColumnIndex(COLUMN_TARGET_IMAGE);
                        if (imageCursor.moveToFirst()) {
                            String picture = imageCursor.getString(column_index);
                            openImagePath(activity, picture);
                        } else {
                            openPhotosAlbum(activity);
                            ToastHelper.getInstance().show(R.string.photo_not_found);
                            return;
                        }
                    }
                } catch (Exception e) {
                    openPhotosAlbum(activity);
                    ToastHelper.getInstance().show(R.string.photo_not_found);
                    return;
                } finally {
                    if (imageCursor != null) {
                        imageCursor.close();
                    }
                }
            }
        } else {
            openPhotosAlbum(activity);
            ToastHelper.getInstance().show(R.string.photo_not_found);
        }
    }

    private static void openPhotosAlbum(Activity activity) {
        Intent intent = new Intent(activity, PhotosActivity.class);
        intent.putExtra("keyFromOtherApp", true);
        activity.startActivity(intent);
    }

    private static void openEditor(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("from_type", EditActivity.FromType.OtherApp);
        activity.startActivity(intent);
    }

    /**
     * Checks run in this order: non-empty path, file exists, decodable bounds, then suffix. The
     * first check that fails decides which toast appears.
     */
    private static void openImagePath(Activity activity, String path) {
        if (!TextUtils.isEmpty(path)) {
            File targetFile = new File(path);
            if (targetFile.exists()) {
                if (!isValidImage(path)) {
                    openPhotosAlbum(activity);
                    ToastHelper.getInstance().show(R.string.open_image_not_support);
                } else {
                    // The suffix is taken from the last dot, so /a/photo.JPG gives .JPG and
                    // passes, while a name with no dot, or with its only dot at index 0, is
                    // rejected.
                    int lastPoint = String.valueOf(path).lastIndexOf(".");
                    if (lastPoint > 0) {
                        String subffix = path.substring(lastPoint);
                        // Because equalsIgnoreCase is used, the .JPEG check also matches .jpeg; a
                        // path like /dir.v2/photo yields .v2/photo and is rejected.
                        if (TextUtils.isEmpty(subffix)
                                || !(".png".equalsIgnoreCase(subffix) || ".jpg".equalsIgnoreCase(subffix)
                                        || ".JPEG".equalsIgnoreCase(subffix))) {
                            openPhotosAlbum(activity);
                            ToastHelper.getInstance().show(R.string.open_image_format_not_support);
                        } else {
                            openEditor(activity, path);
                        }
                    } else {
                        openPhotosAlbum(activity);
                        ToastHelper.getInstance().show(R.string.open_image_format_not_support);
                    }
                }
            } else {
                openPhotosAlbum(activity);
                ToastHelper.getInstance().show(R.string.photo_not_found);
            }
        } else {
            openPhotosAlbum(activity);
            ToastHelper.getInstance().show(R.string.photo_not_found);
        }
    }

    /**
     * inJustDecodeBounds reads only the header into options, so no bitmap is allocated. A file
     * that cannot be decoded leaves the sizes at zero or below, and the method returns false.
     */
    private static boolean isValidImage(String imagePath) {
        boolean result = false;
        if (!TextUtils.isEmpty(imagePath)) {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                int width = options.outWidth;
                int height = options.outHeight;
                if (width > 0 && height > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

}
