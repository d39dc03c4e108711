/*
 * Stores sticker items in a provider table reached through FilterProvider.dynamicStickerItemUri,
 * each row tagged with an id and a set_id. When a group is saved, removeStaleItems runs and then
 * saveItems. Readers list items by set, by the lately flag or by download_status, and each row is
 * converted by readItem. Download progress goes through updateStatus, updateDownloadSize and
 * resetDownload, which change a row and then notify observers with the id and a status in the URI
 * query. toContentValues never writes the download columns; only those three methods write them.
 */
package com.qihoo.mm.camera.download.dysticker.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.provider.ProviderHelper;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class DynStickerItemStore {

    /**
     * version is stored in lately, which loadLatelyItems matches against 1. fileSize goes to
     * upload_time and is read back into fileSize. type holds the enum ordinal, so reordering the
     * enum constants changes what stored values mean, and a null itemType throws.
     */
    public static ContentValues toContentValues(DynStickerItem item) {
        if (item == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("lately", Integer.valueOf(item.version));
        values.put("set_id", item.setId);
        values.put("zip_size", Long.valueOf(item.zipSize));
        values.put("img_name", item.imgName);
        values.put("zip_name", item.zipName);
        values.put("type", Integer.valueOf(item.itemType.ordinal()));
        values.put("upload_time", Long.valueOf(item.fileSize));
        values.put("time", System.currentTimeMillis());
        values.put("des", item.des);
        return values;
    }

    /**
     * Deletes the items of the group's set whose download_status is 0, which is the column default
     * and the value resetDownload writes. The result is true only if a row was deleted.
     */
    public static boolean deleteUndownloaded(DynStickerGroup groupData) {
        if (groupData == null || TextUtils.isEmpty(groupData.setId)) {
            return false;
        }
        Context context = AppContextHolder.getContext();
        String groupId = groupData.setId;
        try {
            final int output = context.getContentResolver().delete(FilterProvider.dynamicStickerItemUri,
                    "set_id=? and  download_status =? ", new String[]{groupId, "0"});
            if (output > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * item must not be null, because item.id is read before any check; an empty id returns 0.
     * Nothing is caught here, so a failure reaches the caller.
     */
    public static int updateItem(DynStickerItem item) {
        int updateCount = 0;
        String itemId = item.id;
        ContentValues values = toContentValues(item);
        if (TextUtils.isEmpty(itemId) || values == null) {
            return updateCount;
        }
        Uri uri = FilterProvider.dynamicStickerItemUri;
        String[] whereArgs = {itemId};
        hasItem(itemId);
        updateCount = ProviderHelper.updateOrInsert(uri, values, "id=?", whereArgs, null);

        return updateCount;
    }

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
     * Walks from the last item to the first and counts the items whose write returned a positive
     * count; for example, results 1, 0, 2 give 2.
     */
    public static int saveItems(List<DynStickerItem> items) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        int updateCount = 0;
        for (int i = items.size() - 1; i > -1; i--) {
            updateCount += updateItem(items.get(i)) > 0 ? 1 : 0;

        }
        return updateCount;
    }

    /**
     * 删除不在newSet中的未下载元素
     */
    public static void removeStaleItems(List<DynStickerItem> newSet, String groupId) {
        if (newSet == null || newSet.isEmpty()) {
            return;
        }
        List<DynStickerItem> delSet = queryItemsNotIn(newSet, groupId);
        if (delSet == null || delSet.isEmpty()) {
            return;
        }

        for (DynStickerItem del : delSet) {
            if (del != null && !TextUtils.isEmpty(del.id)) {
                deleteItem(del.id);
            }
        }
    }

    // 删除一个fu
    public static boolean deleteItem(String fuItemId) {
        Context context = AppContextHolder.getContext();
        try {
            final int output = context.getContentResolver().delete(FilterProvider.dynamicStickerItemUri,
                    "id=? and  download_status =? ", new String[]{fuItemId, "0"});
            if (output > 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 取出不在参数列表中的fu子项
    private static List<DynStickerItem> queryItemsNotIn(List<DynStickerItem> exceptSet, String groupId) {
        List<DynStickerItem> items = null;
        if (exceptSet == null || exceptSet.isEmpty()) {
            return items;
        }

        // argString has count + 1 entries: the ids fill the not-in placeholders, and groupId comes
        // last to bind set_id. For example, ids a and b with group g give a, b, g.
        int count = exceptSet.size();
        String[] argString = new String[count + 1];
        for (int i = 0; i < count; i++) {
            argString[i] = exceptSet.get(i).id;
        }
        argString[count] = groupId;

        Cursor cursor = null;
        try {
            cursor = queryItems("id  not in ("
                            + ProviderHelper.makePlaceholders(count) + " ) and  "
                            + "set_id =? "
                    , argString, null);
            if (cursor != null) {

                items = new ArrayList<>();
                while (cursor.moveToNext()) {
                    DynStickerItem item = readItem(cursor);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // If reading fails partway, null is returned, so removeStaleItems deletes nothing.
            items = null;
        } finally {
            CursorUtils.close(cursor);
        }
        return items;
    }

    /**
     * Writes the new status and the current time into download_time, which findFinishedItems sorts
     * on. The notification is sent only when a row matched; for example, id abc with state 3 adds
     * id=abc and download_status=3 to the URI. Resolver exceptions are not caught.
     */
    public static boolean updateStatus(String itemId, int state) {
        ContentValues values = new ContentValues();
        values.put("download_status", Integer.valueOf(state));
        values.put("download_time", Long.valueOf(System.currentTimeMillis()));
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        String[] args = {itemId};
        Uri fuItemUri = FilterProvider.dynamicStickerItemUri;
        int result = resolver.update(fuItemUri, values, "id=?", args);
        if (result > 0) {
            notifyStatusChange(resolver, fuItemUri, itemId, state);
            return true;
        }
        return false;
    }

    /**
     * Only download_size changes. The notification always carries status 2, whatever
     * download_status is stored in the row.
     */
    public static boolean updateDownloadSize(String itemId, long size) {
        ContentValues values = new ContentValues();
        values.put("download_size", Long.valueOf(size));
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        String[] args = {itemId};
        Uri fuItemUri = FilterProvider.dynamicStickerItemUri;
        int result = resolver.update(fuItemUri, values, "id =? ", args);
        if (result > 0) {
            notifyStatusChange(resolver, fuItemUri, itemId, 2);
            return true;
        }
        return false;
    }

    /**
     * Sets status, size and time to 0 together, and the notification carries status 0. After this
     * reset, deleteItem and deleteUndownloaded can remove the row.
     */
    public static boolean resetDownload(String itemId) {
        ContentValues values = new ContentValues();
        values.put("download_status", Integer.valueOf(0));
        values.put("download_size", Integer.valueOf(0));
        values.put("download_time", Integer.valueOf(0));

        String[] args = {itemId};
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        Uri fuItemUri = FilterProvider.dynamicStickerItemUri;
        int result = resolver.update(fuItemUri, values, "id =? ", args);
        if (result > 0) {
            notifyStatusChange(resolver, fuItemUri, itemId, 0);
            return true;
        }
        return false;
    }

    /**
     * Notifies on fuItemUri itself, so observers of the table URI get it; they read action, id and
     * download_status from the query parameters.
     */
    private static void notifyStatusChange(ContentResolver resolver, Uri fuItemUri, String itemId, int state) {
        resolver.notifyChange(
                fuItemUri.buildUpon().appendQueryParameter("action", "action_update")
                        .appendQueryParameter("id", itemId)
                        .appendQueryParameter("download_status", "" + state).build(), null);
    }

    // 最近上新的表情
    public static List<DynStickerItem> loadLatelyItems() {
        List<DynStickerItem> items = new ArrayList<DynStickerItem>();
        Cursor cursor = null;
        try {
            cursor = queryItems("lately=?"
                    , new String[]{"1"}, "upload_time  DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DynStickerItem item = readItem(cursor);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }
        return items;
    }

    /**
     * Rows are sorted on time, which toContentValues sets on every write, so the most recently
     * saved items come first.
     */
    public static List<DynStickerItem> findItemsBySet(String setId) {
        List<DynStickerItem> items = new ArrayList<DynStickerItem>();
        Cursor cursor = null;
        try {
            cursor = queryItems("set_id=? "
                    , new String[]{setId}
                    , "time  DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DynStickerItem item = readItem(cursor);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }
        return items;
    }

    /**
     * Selects the rows whose download_status is 4, sorted by download_time so that the latest
     * status change comes first.
     */
    public static List<DynStickerItem> findFinishedItems() {
        List<DynStickerItem> items = new ArrayList<DynStickerItem>();
        Cursor cursor = null;
        try {
            cursor = queryItems("download_status=?"
                    , new String[]{"4"}
                    , "download_time  DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DynStickerItem item = readItem(cursor);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }
        return items;
    }

    /**
     * Only the first matching row is read, because id is NOT NULL but not UNIQUE in the schema. An
     * empty id or no match returns null.
     */
    public static DynStickerItem findItem(String itemId) {
        DynStickerItem item = null;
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

    /**
     * This method is public, so callers outside this class receive the open cursor and must close
     * it themselves.
     */
    public static Cursor queryItems(String selection, String[] selectionArgs, String sortOrder) {
        Uri uri = FilterProvider.dynamicStickerItemUri;
        Cursor cursor = AppContextHolder.getContext().getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        return cursor;
    }

    /**
     * The type and time columns are not read, so itemType is not restored here. A missing column
     * makes getColumnIndex return -1, and the getter then throws, which the calling methods catch.
     */
    private static DynStickerItem readItem(Cursor cursor) {
        DynStickerItem item = null;
        if (cursor == null) {
            return item;
        }
        String itemId = cursor.getString(cursor.getColumnIndex("id"));
        String setId = cursor.getString(cursor.getColumnIndex("set_id"));
        String name = cursor.getString(cursor.getColumnIndex("zip_name"));
        String des = cursor.getString(cursor.getColumnIndex("des"));
        String img = cursor.getString(cursor.getColumnIndex("img_name"));
        long upload_time = cursor.getLong(cursor.getColumnIndex("upload_time"));
        long size = cursor.getLong(cursor.getColumnIndex("zip_size"));
        long down_size = cursor.getLong(cursor.getColumnIndex("download_size"));
        int status = cursor.getInt(cursor.getColumnIndex("download_status"));
        int lately = cursor.getInt(cursor.getColumnIndex("lately"));

        item = new DynStickerItem();
        item.id = itemId;
        item.version = lately;
        item.setId = setId;
        item.zipName = name;
        item.des = des;
        item.imgName = img;
        item.fileSize = upload_time;
        item.zipSize = size;
        item.downloadSize = down_size;
        item.downloadStatus = status;
        return item;
    }

    /**
     * Defines the fu_dyn_sticker_item table at version 1, where the download columns default to 0.
     * An upgrade drops the table and recreates it, so the download state of every item is lost.
     */
    private static class DynStickerItemDbHelper extends SQLiteOpenHelper {

        public DynStickerItemDbHelper(Context context) {
            super(context, "fu_dyn_sticker_item.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createStatement = "CREATE TABLE IF NOT EXISTS fu_dyn_sticker_item"
                    + "([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "[id] VARCHAR NOT NULL ON CONFLICT FAIL,"
                    + "[set_id] VARCHAR NOT NULL,"
                    + "[img_name] VARCHAR,"
                    + "[zip_name] VARCHAR,"
                    + "[des] VARCHAR,"
                    + "[zip_size] LONG DEFAULT (0),"
                    + "[download_size] LONG DEFAULT (0),"
                    + "[download_status] INTEGER DEFAULT (0),"
                    + "[lately] INTEGER DEFAULT (0),"
                    + "[type] INTEGER DEFAULT (0),"
                    + "[upload_time] LONG DEFAULT (0),"
                    + "[download_time] LONG DEFAULT (0),"
                    + "[time] LONG DEFAULT (0))";
            db.execSQL(createStatement);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE fu_dyn_sticker_item");
            onCreate(db);
        }

    }

    /**
     * Each call builds a new helper and opens it writable, which creates the table the first time.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        return new DynStickerItemDbHelper(context).getWritableDatabase();
    }
}
