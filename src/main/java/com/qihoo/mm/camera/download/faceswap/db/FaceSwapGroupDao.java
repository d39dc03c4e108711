/*
 * Keeps the stored face-swap groups, and through FaceSwapItemDao their items, in step with a list
 * passed in. updateGroup writes a group row matched on set_id, then removes that set's stale items
 * and saves its current ones. removeStaleGroups deletes stored groups missing from the list,
 * together with their items still at status 0. queryAllGroups reads groups back newest first,
 * loading each group's items with a nested query. Failures are swallowed and reported as 0, false,
 * null or an empty list.
 */
package com.qihoo.mm.camera.download.faceswap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.provider.ProviderHelper;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class FaceSwapGroupDao {
    /**
     * time is the moment of conversion, so every save moves the group to the front of
     * queryAllGroups' time-descending order.
     */
    public static ContentValues toContentValues(FaceSwapGroup item) {
        if (item == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("set_id", item.setId);
        values.put("set_name", item.setName);
        values.put("time", System.currentTimeMillis());
        return values;
    }

    /**
     * Walks the list from last to first, so the first group gets the latest or an equal timestamp
     * and, ties aside, comes first from queryAllGroups. Returns true when at least one update
     * reported a changed row; null or empty input returns false.
     */
    public static boolean saveGroups(List<FaceSwapGroup> groups) {
        boolean result = false;
        if (groups == null || groups.isEmpty()) {
            return result;
        }
        int successCount = 0;

        for (int i = groups.size() - 1; i > -1; i--) {
            FaceSwapGroup item = groups.get(i);
            int rc = FaceSwapGroupDao.updateGroup(item);
            successCount += (rc > 0 ? 1 : 0);
        }
        result = successCount > 0;
        return result;
    }

    /**
     * Groups without a set id are skipped with 0. The group row is written before the item calls
     * run. removeStaleItems returns early on an empty item list, so a group sent with no items
     * keeps its stored items. An exception from any of the three steps makes the result 0 even if
     * the group row was written.
     */
    public static int updateGroup(FaceSwapGroup item) {
        int result = 0;
        if (item == null || TextUtils.isEmpty(item.setId)) {
            return result;
        }
        try {
            String id = item.setId;
            ContentValues values = toContentValues(item);
            result = ProviderHelper.update(
                    FilterProvider.faceSwapGroupUri, values,
                    "set_id=?",
                    new String[]{id}, null);
            FaceSwapItemDao.removeStaleItems(item.items, id);
            FaceSwapItemDao.saveItems(item.items);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }


    public static List<FaceSwapGroup> queryAllGroups() {
        List<FaceSwapGroup> entries = new ArrayList<>();
        FaceSwapGroup entry;

        Cursor cursor = null;
        try {
            // Each row costs a further query for its items, because fromCursor is called with
            // withItems true.
            cursor = queryGroups(null, null, "time  DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    entry = fromCursor(cursor, true);
                    entry.type = FaceSwapGroup.Type.SET;
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return entries;
    }

    /**
     * Only removes; it does not save the given groups. Nothing is deleted when the stale query
     * fails and returns null.
     */
    public static void removeStaleGroups(List<FaceSwapGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        List<FaceSwapGroup> staleGroups = queryStaleGroups(groups);
        if (staleGroups != null && !staleGroups.isEmpty()) {
            for (FaceSwapGroup group : staleGroups) {
                deleteGroup(group);
            }
        }
    }

    /**
     * After the group row is deleted, only its items with download_status 0 are removed, so items
     * with other statuses stay in the item table. The item deletion runs even when no group row
     * was removed.
     */
    private static void deleteGroup(FaceSwapGroup item) {
        if (item == null || TextUtils.isEmpty(item.setId)) {
            return;
        }
        Context context = AppContextHolder.getContext();
        String setId = item.setId;
        try {
            int rc = context.getContentResolver().delete(FilterProvider.faceSwapGroupUri,
                    "set_id =?", new String[]{setId});
            if (rc > 0) {

            }
            FaceSwapItemDao.deleteItemsOfGroup(item);
        } catch (Exception e) {

        }
    }


    // Stored groups whose set ids are not in the given list; null on failure
    private static List<FaceSwapGroup> queryStaleGroups(List<FaceSwapGroup> groups) {
        List<FaceSwapGroup> entries = null;
        Cursor cursor = null;
        // One selection argument per group; for example, three groups give three arguments for the
        // NOT IN list.
        if (groups != null && !groups.isEmpty()) {
            int size = groups.size();
            String[] selectionArgs = new String[size];
            for (int i = 0; i < size; i++) {
                selectionArgs[i] = groups.get(i).setId;
            }

            try {
                String selection = "set_id  not in (" + ProviderHelper.makePlaceholders(size) + " )";
                cursor = queryGroups(selection, selectionArgs,
                        null);
                if (cursor != null) {
                    entries = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        FaceSwapGroup entry = fromCursor(cursor, false);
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
     * withItems false leaves items unset; the stale-group path does not need them.
     */
    private static FaceSwapGroup fromCursor(Cursor cursor, boolean withItems) {
        FaceSwapGroup entry = null;
        if (cursor != null) {
            String setId = cursor.getString(cursor.getColumnIndex("set_id"));
            String setName = cursor.getString(cursor.getColumnIndex("set_name"));

            entry = new FaceSwapGroup();
            entry.setId = setId;
            entry.setName = setName;
            if (withItems) {
                entry.items = FaceSwapItemDao.queryItemsOfGroup(setId);
            }
        }
        return entry;
    }

    private static Cursor queryGroups(String selection, String args[], String order) {
        Context context = AppContextHolder.getContext();
        return context.getContentResolver().query(FilterProvider.faceSwapGroupUri,
                null, selection,args, order);
    }
}
