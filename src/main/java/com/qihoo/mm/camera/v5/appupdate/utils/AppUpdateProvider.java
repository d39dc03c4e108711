/*
 * Exposes whether an update APK is downloading through a content provider, so callers read the
 * flag via ContentResolver rather than directly. Only the is_app_downloading path is answered:
 * query returns a one-column, one-row cursor holding 1 or 0 from AppContextHolder.isDownloading()
 * in the provider's process. Every other URI gets null. Insert, update, delete and getType throw
 * UnsupportedOperationException. isAppDownloading is the client side, reading that row back as a
 * boolean.
 */
package com.qihoo.mm.camera.v5.appupdate.utils;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.qihoo360.mobilesafe.util.AppContextHolder;

public class AppUpdateProvider extends ContentProvider {


    public static final Uri CONTENT_URI = Uri.parse("content://pola.cam.video.android.appupdate/is_app_downloading");

    /**
     * Maps the authority plus is_app_downloading to code 1, the only case query handles.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        // The bare root URI matches nothing.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("pola.cam.video.android.appupdate", "is_app_downloading", 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {

            // The flag is read at query time, so each query sees the current state rather than a
            // stored copy.
            case 1:
                String[] cols = {"is_app_downloading"};
                MatrixCursor matrixCursor = new MatrixCursor(cols);
                boolean isLoading = AppContextHolder.isDownloading();
                matrixCursor.addRow(new Object[] {isLoading ? 1 : 0});
                cursor = matrixCursor;
                break;

            default:
                break;
        }
        // Null for an unmatched URI; isAppDownloading treats that as not downloading.
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Returns false when the query gives null or an empty cursor. With several rows the last one
     * wins, and the cursor is closed even when reading throws.
     */
    public static boolean isAppDownloading(Context ctx){
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = null;
        boolean isAppDownloading = false;
        try {
            cursor = resolver.query(AppUpdateProvider.CONTENT_URI, null, null, null, null);
            while (null != cursor && cursor.getCount() > 0 && cursor.moveToNext()) {
                isAppDownloading = cursor.getInt(0) != 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isAppDownloading;
    }

}
