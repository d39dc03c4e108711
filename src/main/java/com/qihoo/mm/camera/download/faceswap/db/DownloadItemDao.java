/*
 * Stores and reads download records through the content provider at
 * FilterProvider.faceSwapDownloadManagerItemUri, each keyed by the string in its id column. Writes
 * go through toContentValues and ProviderHelper.update. Reads go through queryItems and
 * fromCursor, and each reader closes its cursor in a finally block. Every public method swallows
 * exceptions and falls back to 0, false or null, so callers cannot tell a failure from an absent
 * row.
 */
package com.qihoo.mm.camera.download.faceswap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo.mm.camera.download.item.DownloadItem;
import com.qihoo.mm.camera.provider.ProviderHelper;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class DownloadItemDao {
    /**
     * Null in gives null out. The record's size field is written to the time column, so callers
     * put a timestamp there, as saveItem does.
     */
    public static ContentValues toContentValues(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("id", downloadItem.itemId);
        values.put("type_name", downloadItem.type);
        values.put("time", downloadItem.size);
        return values;
    }

    /**
     * Builds a record stamped with the current time and passes it to ProviderHelper.update,
     * matched on id. Returns that call's count, or 0 if anything throws.
     */
    public static int saveItem(String id, String typeName) {
        int result = 0;
        try {
            DownloadItem item = new DownloadItem();
            item.itemId = id;
            item.type = typeName;
            item.size = System.currentTimeMillis();
            ContentValues values = toContentValues(item);

            result = ProviderHelper.update(
                    FilterProvider.faceSwapDownloadManagerItemUri, values,
                    "id=?",
                    new String[]{id}, null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A null or empty id returns false without querying. Otherwise the result is true when at
     * least one row has that id.
     */
    public static boolean existsItem(String id) {
        boolean result = false;
        if (!TextUtils.isEmpty(id)) {
            Cursor cursor = null;
            try {
                cursor = queryItems("id=?", new String[]{id}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Returns the first matching row, or null for an empty id, no match or an error. Only id and
     * type are restored; the stored time is not read back.
     */
    public static DownloadItem getItem(String id) {
        DownloadItem result = null;
        if (!TextUtils.isEmpty(id)) {
            Cursor cursor = null;
            try {
                cursor = queryItems("id=?",
                        new String[]{id}, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    result = fromCursor(cursor);
                }
            } catch (Exception e) {
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Returns true only if the resolver reports at least one deleted row.
     */
    public static boolean deleteItem(String id) {
        boolean result = false;
        Context context = AppContextHolder.getContext();
        try {
            int rc = context.getContentResolver().delete(FilterProvider.faceSwapDownloadManagerItemUri,
                    "id =?", new String[]{id});
            result = rc > 0;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static DownloadItem getLatestItem() {
        DownloadItem result = null;
        Cursor cursor = null;
        try {
            // Sorting on time descending puts the most recently saved record first, so moveToFirst
            // picks it. The result is null when the table is empty.
            cursor = queryItems(null, null, "time  DESC");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return result;
    }

    private static Cursor queryItems(String selection, String args[], String order) {
        Context context = AppContextHolder.getContext();
        return context.getContentResolver().query(FilterProvider.faceSwapDownloadManagerItemUri,
                null, selection, args, order);
    }

    /**
     * Reads only the id and type_name columns.
     */
    private static DownloadItem fromCursor(Cursor cursor) {
        DownloadItem item = null;
        if (cursor != null) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String typeName = cursor.getString(cursor.getColumnIndex("type_name"));

            item = new DownloadItem();
            item.itemId = id;
            item.type = typeName;
        }
        return item;
    }
}
