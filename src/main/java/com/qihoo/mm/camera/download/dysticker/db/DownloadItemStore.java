/*
 * Keeps a record of download items, each with an id, a type and a save time, through the content
 * provider at FilterProvider.downloadManagerItemUri. saveItem turns an id and type into
 * ContentValues and writes them keyed on id through ProviderHelper.updateOrInsert. hasItem,
 * findItem and findLatestItem run queries through queryItems and turn rows back into items with
 * readItem, and deleteItem removes rows by id. The nested SQLiteOpenHelper defines the
 * download_item table, and openDatabase opens it writable. Exceptions are swallowed, so each
 * method falls back to 0, false or null.
 */
package com.qihoo.mm.camera.download.dysticker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.mm.camera.download.item.DownloadItem;
import com.qihoo.mm.camera.provider.ProviderHelper;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class DownloadItemStore {

    /**
     * Returns null for a null item. The size field is written to the time column, not to a size
     * column; saveItem depends on this by putting the current time in size.
     */
    public static ContentValues toContentValues(DownloadItem item) {
        if (item == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("id", item.itemId);
        values.put("type_name", item.type);
        values.put("time", Long.valueOf(item.size));
        return values;
    }

    /**
     * The current time in milliseconds goes into size, so the time column records when the item
     * was saved. Any exception is swallowed and 0 is returned, so a caller cannot tell a failure
     * from a zero count.
     */
    public static int saveItem(String itemId, String type) {
        int updateCount = 0;
        try {
            DownloadItem items = new DownloadItem();
            items.itemId = itemId;
            items.type = type;
            items.size = System.currentTimeMillis();
            ContentValues values = toContentValues(items);
            updateCount = ProviderHelper.updateOrInsert(FilterProvider.downloadManagerItemUri, values, "id=?", new String[]{itemId}, null);
        } catch (Exception e) {
        }
        return updateCount;
    }

    /**
     * An empty or null id returns false without a query; otherwise the result is true only when at
     * least one row has this id.
     */
    public static boolean hasItem(String itemId) {
        boolean result = false;
        if (!TextUtils.isEmpty(itemId)) {
            String[] whereArgs = {itemId};
            Cursor cursor = null;
            try {
                cursor = queryItems("id=?", whereArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return result;
    }

    /**
     * Only the first matching row is read, because the schema makes id NOT NULL but not UNIQUE. An
     * empty id, no match or an exception all return null.
     */
    public static DownloadItem findItem(String itemId) {
        DownloadItem item = null;
        if (!TextUtils.isEmpty(itemId)) {
            Cursor cursor = null;
            try {
                cursor = queryItems("id=?", new String[]{itemId}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        item = readItem(cursor);
                    }
                }
            } catch (Exception e) {
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return item;
    }

    public static DownloadItem findLatestItem() {
        DownloadItem item = null;
        Cursor cursor = null;
        try {
            // Sorting on time descending puts the most recently saved item first; with no rows the
            // result stays null.
            cursor = queryItems(null, null, "time  DESC");
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    item = readItem(cursor);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }
        return item;
    }

    /**
     * Returns true only if the resolver reports at least one deleted row; an exception gives
     * false.
     */
    public static boolean deleteItem(String fuItemId) {
        Context context = AppContextHolder.getContext();
        try {
            if (context.getContentResolver().delete(FilterProvider.downloadManagerItemUri, "id =?", new String[]{fuItemId}) > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static Cursor queryItems(String selection, String[] selectionArgs, String sortOrder) {
        Uri uri = FilterProvider.downloadManagerItemUri;
        Cursor cursor = AppContextHolder.getContext().getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        return cursor;
    }

    /**
     * Only id and type are read back. The time column is skipped, so size is not set on the
     * returned item.
     */
    private static DownloadItem readItem(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String itemId = cursor.getString(cursor.getColumnIndex("id"));
        String type = cursor.getString(cursor.getColumnIndex("type_name"));
        DownloadItem item = new DownloadItem();
        item.itemId = itemId;
        item.type = type;
        return item;
    }

    /**
     * Defines the download_item table at version 1. onUpgrade drops the table and recreates it, so
     * every row is lost.
     */
    private static class DownloadItemDbHelper extends SQLiteOpenHelper {

        public DownloadItemDbHelper(Context context) {
            super(context, "download_item.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createStatement = "CREATE TABLE IF NOT EXISTS download_item"
                    + "([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "[id] VARCHAR NOT NULL ON CONFLICT FAIL,"
                    + "[type_name] VARCHAR NOT NULL,"
                    + "[time] LONG DEFAULT (0))";
            db.execSQL(createStatement);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 所有版本都删除旧表，新起新表。
            db.execSQL("DROP TABLE download_item");
            onCreate(db);
        }

    }

    /**
     * Each call builds a new helper; getWritableDatabase runs onCreate the first time the database
     * is opened.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        return new DownloadItemDbHelper(context).getWritableDatabase();
    }
}
