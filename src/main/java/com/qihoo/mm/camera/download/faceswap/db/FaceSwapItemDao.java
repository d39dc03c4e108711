/*
 * Persists face-swap items in the table at FilterProvider.faceSwapItemUri and tracks their
 * download state. Catalogue fields are written by saveItems through a per-item update matched on
 * id, and stale entries are pruned per set. Read queries turn rows into FaceSwapItem objects
 * through fromCursor. resetDownload, updateStatus and updateDownloadSize change only the download
 * columns, and when a row changed they broadcast a notification carrying the item id and a status.
 * Deletions here only touch rows whose download_status is 0, so items with any other status
 * survive catalogue pruning.
 */
package com.qihoo.mm.camera.download.faceswap.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.provider.ProviderHelper;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class FaceSwapItemDao {
    private static final String SELECTION_ITEM_ID = "id=?";
    /**
     * The status value is bound as the second argument; deleteItem passes "0".
     */
    private static final String SELECTION_ITEM_ID_STATUS = "id=? and  download_status =? ";

    /**
     * Only catalogue fields are written. download_status, download_size and download_time are left
     * alone, so re-saving an item does not reset its progress. time is set to now.
     */
    public static ContentValues toContentValues(FaceSwapItem item) {
        if (item == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("NAME", item.name);
        values.put("set_id", item.setId);
        values.put("sort_score", item.sortScore);
        values.put("small_img", item.smallImg);
        values.put("zip", item.zip);
        values.put("zip_size", item.zipSize);
        values.put("hot", item.hot);
        values.put("time", System.currentTimeMillis());

        return values;
    }

    /**
     * Processes the list from last to first, giving the first item the latest or an equal
     * timestamp, which keeps it ahead in queryItemsOfGroup's time-descending order. Returns how
     * many items reported at least one changed row; null or empty input returns 0.
     */
    public static int saveItems(List<FaceSwapItem> items) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        int result = 0;
        for (int i = items.size() - 1; i > -1; i--) {
            FaceSwapItem item = items.get(i);
            int rc = updateItem(item);
            result += (rc > 0 ? 1 : 0);
        }
        return result;
    }

    /**
     * Null items and items without an id return 0. Exceptions are swallowed and also give 0.
     */
    private static int updateItem(FaceSwapItem item) {
        int result = 0;
        if (item == null || TextUtils.isEmpty(item.id)) {
            return result;
        }
        try {
            ContentValues values = toContentValues(item);
            result = ProviderHelper.update(
                    FilterProvider.faceSwapItemUri, values, SELECTION_ITEM_ID,
                    new String[]{item.id}, null);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Removes only the set's rows still at status 0; rows with any other status are kept.
     */
    public static boolean deleteItemsOfGroup(FaceSwapGroup item) {
        if (item == null || TextUtils.isEmpty(item.setId)) {
            return false;
        }
        boolean result = false;
        Context context = AppContextHolder.getContext();
        String setId = item.setId;
        try {
            int rc = context.getContentResolver().delete(FilterProvider.faceSwapItemUri,
                    "set_id=? and  download_status =? ", new String[]{setId, "0"});
            result = rc > 0;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * The given list is the set's current membership. Anything stored under setId whose id is
     * absent is a candidate, and deleteItem removes it only if its status is 0. A null result from
     * queryStaleItems deletes nothing.
     */
    public static void removeStaleItems(List<FaceSwapItem> items, String setId) {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<FaceSwapItem> staleItems = queryStaleItems(items, setId);
        if (staleItems != null && !staleItems.isEmpty()) {
            for (FaceSwapItem item : staleItems) {
                if (item != null && !TextUtils.isEmpty(item.id)) {
                    FaceSwapItemDao.deleteItem(item.id);
                }
            }
        }
    }

    public static boolean deleteItem(String itemId) {
        boolean result = false;
        Context context = AppContextHolder.getContext();
        try {
            int rc = context.getContentResolver().delete(FilterProvider.faceSwapItemUri,
                    SELECTION_ITEM_ID_STATUS, new String[]{itemId, "0"});
            result = rc > 0;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Picks rows whose status is 4, most recent download_time first. updateStatus stamps
     * download_time on each status change, and that stamp drives this order.
     */
    public static List<FaceSwapItem> queryDownloadedItems() {
        List<FaceSwapItem> entryList = new ArrayList<>();
        FaceSwapItem entry;

        Cursor cursor = null;
        try {
            String selection = "download_status=?";
            cursor = queryItems(selection,
                    new String[]{"4"},
                    "download_time  DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    entry = fromCursor(cursor);
                    if (entry != null) {
                        entryList.add(entry);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return entryList;
    }

    // Stored items of the set whose ids are not in the given list; null on failure
    private static List<FaceSwapItem> queryStaleItems(List<FaceSwapItem> items, String setId) {
        List<FaceSwapItem> entries = null;
        Cursor cursor = null;
        if (items != null && !items.isEmpty()) {
            int size = items.size();
            // Holds the item ids followed by setId in the last slot, because the trailing set_id
            // placeholder comes after the NOT IN list. For example, items "a" and "b" in set "s"
            // give {"a","b","s"}, an array of length size + 1 = 3.
            String[] selectionArgs = new String[size + 1];
            for (int i = 0; i < size; i++) {
                selectionArgs[i] = items.get(i).id;
            }
            selectionArgs[size] = setId;

            try {
                String selection = "id  not in (" + ProviderHelper.makePlaceholders(size) +
                        " ) and  set_id =? ";
                cursor = queryItems(selection, selectionArgs, null);
                if (cursor != null) {
                    entries = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        FaceSwapItem entry = fromCursor(cursor);
                        if (entry != null) {
                            entries.add(entry);
                        }
                    }
                }
            } catch (Exception e) {
                entries = null;
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return entries;
    }

    /**
     * Returns rows flagged hot = 1, lowest sort_score first.
     */
    public static List<FaceSwapItem> queryHotItems() {
        List<FaceSwapItem> entryList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryItems("hot  =?",
                    new String[]{"1"},
                    "sort_score  ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FaceSwapItem entry = fromCursor(cursor);
                    if (entry != null) {
                        entryList.add(entry);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return entryList;
    }

    /**
     * type, time and download_time are not read, so items built here leave those fields unset.
     */
    private static FaceSwapItem fromCursor(Cursor cursor) {
        FaceSwapItem entry = null;
        if (cursor != null) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String setId = cursor.getString(cursor.getColumnIndex("set_id"));
            String name = cursor.getString(cursor.getColumnIndex("NAME"));
            String smallImg = cursor.getString(cursor.getColumnIndex("small_img"));
            String zip = cursor.getString(cursor.getColumnIndex("zip"));
            int hot = cursor.getInt(cursor.getColumnIndex("hot"));
            int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
            long downloadSize = cursor.getLong(cursor.getColumnIndex("download_size"));
            long zipSize = cursor.getLong(cursor.getColumnIndex("zip_size"));
            long sortScore = cursor.getLong(cursor.getColumnIndex("sort_score"));

            entry = new FaceSwapItem();
            entry.id = id;
            entry.setId = setId;
            entry.smallImg = smallImg;
            entry.name = name;
            entry.zip = zip;
            entry.hot = hot;
            entry.downloadStatus = downloadStatus;
            entry.downloadSize = downloadSize;
            entry.zipSize = zipSize;
            entry.sortScore = sortScore;
        }
        return entry;
    }

    /**
     * Returns the items of one set, most recently saved first. The list is empty, never null, when
     * nothing matches or an error occurs.
     */
    public static List<FaceSwapItem> queryItemsOfGroup(String setId) {
        List<FaceSwapItem> entryList = new ArrayList<>();

        Cursor cursor = null;
        try {

            cursor = queryItems("set_id=? ",
                    new String[]{setId},
                    "time  DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FaceSwapItem entry = fromCursor(cursor);
                    if (entry != null) {
                        entryList.add(entry);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return entryList;
    }

    /**
     * Returns null for an empty id, no match or an error; otherwise it returns the first matching
     * row.
     */
    public static FaceSwapItem getItem(String id) {
        FaceSwapItem item = null;
        if (!TextUtils.isEmpty(id)) {
            Cursor cursor = null;
            try {
                String selectionArgs = "id=?";
                cursor = queryItems(selectionArgs,
                        new String[]{id}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        item = fromCursor(cursor);
                    }
                }
            } catch (Exception e) {
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return item;
    }

    /**
     * The three download methods do not catch exceptions, so a resolver failure reaches the
     * caller. This one zeroes status, size and time, and notifies with status 0 only if a row
     * changed.
     */
    public static boolean resetDownload(String itemId) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("download_status", 0);
        values.put("download_size", 0);
        values.put("download_time", 0);
        String where = "id =? ";
        String[] args = new String[]{itemId};
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        Uri uri = FilterProvider.faceSwapItemUri;
        int rc = resolver.update(uri, values, where, args);
        if (rc > 0) {
            result = true;
            notifyItemChanged(resolver, uri, itemId, 0);
        }
        return result;
    }

    /**
     * Stamps download_time with now alongside the new status. Observers are notified with that
     * status when a row changed.
     */
    public static boolean updateStatus(String itemId, int status) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        values.put("download_time", System.currentTimeMillis());
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        String where = "id=?";
        String[] args = new String[]{itemId};
        Uri uri = FilterProvider.faceSwapItemUri;
        int rc = resolver.update(uri, values, where, args);
        if (rc > 0) {
            result = true;
            notifyItemChanged(resolver, uri, itemId, status);
        }
        return result;
    }

    /**
     * Writes only the byte count. The notification always carries status 2 whatever the stored
     * status is, so observers reading download_status from it see 2 during size updates.
     */
    public static boolean updateDownloadSize(String itemId, long downloadSize) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("download_size", downloadSize);
        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
        String where = "id =? ";
        String[] args = new String[]{itemId};
        Uri uri = FilterProvider.faceSwapItemUri;
        int rc = resolver.update(uri, values, where, args);
        if (rc > 0) {
            result = true;
            notifyItemChanged(resolver, uri, itemId, 2);
        }
        return result;
    }

    private static void notifyItemChanged(ContentResolver resolver, Uri uri, String faceId,
                                          int status) {
        // Observers of the table URI match it and read the action, id and download_status query
        // parameters.
        Uri itemUri = uri.buildUpon().
                appendQueryParameter("action", "action_update").
                appendQueryParameter("id", faceId).
                appendQueryParameter("download_status", "" + status).
                build();
        resolver.notifyChange(itemUri, null);
    }
    /**
     * Returns the raw cursor, which the caller must close; every reader in this class does so
     * through CursorUtils.closeCursor.
     */
    public static Cursor queryItems(String selection, String args[], String order) {
        Context context = AppContextHolder.getContext();
        return context.getContentResolver().query(FilterProvider.faceSwapItemUri,
                null, selection, args, order);
    }
}
