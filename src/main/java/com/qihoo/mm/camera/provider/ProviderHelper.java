package com.qihoo.mm.camera.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo360.mobilesafe.util.AppContextHolder;

/**
 * Row writes through the app's content provider.
 */
public class ProviderHelper {

    /**
     * Writes the row matching where: without a callback it is updated, or inserted when missing. With
     * one, an existing row is updated (its excluded keys left as stored) when shouldUpdate allows it,
     * and a missing row is inserted when shouldInsert allows it. Returns the rows written.
     */
    public static int update(Uri uri, ContentValues values, String where, String[] args, FilterUpdateCallback callback) {
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        if (callback == null) {
            return updateOrInsert(uri, values, where, args, null);
        }
        boolean exists = false;
        Cursor cursor = resolver.query(uri, null, where, args, null);
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        if (exists) {
            if (!callback.shouldUpdate()) {
                return 0;
            }
            ContentValues kept = new ContentValues(values);
            if (callback.getExcludedKeys() != null) {
                for (String key : callback.getExcludedKeys()) {
                    kept.remove(key);
                }
            }
            return resolver.update(uri, kept, where, args);
        }
        return callback.shouldInsert() && resolver.insert(uri, values) != null ? 1 : 0;
    }

    /** Updates the matching rows, or inserts the values when none matched. Returns the rows written. */
    public static int updateOrInsert(Uri uri, ContentValues values, String where, String[] args, FilterUpdateCallback callback) {
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        int rows = resolver.update(uri, values, where, args);
        if (rows == 0 && (callback == null || callback.shouldInsert())) {
            rows = resolver.insert(uri, values) != null ? 1 : 0;
        }
        return rows;
    }

    /** "?,?,?" for count 3. */
    public static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
}
