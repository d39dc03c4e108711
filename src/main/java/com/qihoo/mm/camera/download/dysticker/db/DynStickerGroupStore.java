/*
 * Keeps the sticker group list in a provider table keyed on set_id, and keeps each group's items
 * in step through DynStickerItemStore. updateGroups writes each group and then its items.
 * deleteStaleGroups removes stored groups that are missing from a new list, together with those
 * groups' items whose download_status is 0. loadGroups reads every group, newest first, with its
 * items attached, and puts a virtual group of recent items in front. All access goes through
 * FilterProvider.dynamicStickerGroupUri; the nested helper only defines the table.
 */
package com.qihoo.mm.camera.download.dysticker.db;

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
import com.qihoo.mm.camera.ui.fu.helper.StickerNewPointPrefs;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class DynStickerGroupStore {

    /**
     * Fields do not map to columns by name: id goes to activity and zipUrl goes to coin, and
     * readGroup reverses exactly this mapping. time is stamped with the current time on every
     * write, and loadGroups sorts on it.
     */
    private static ContentValues toContentValues(DynStickerGroup group) {
        if (group == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("activity", group.id);
        values.put("set_id", group.setId);
        values.put("coin", group.zipUrl);
        values.put("down_num", group.downNum);
        values.put("icon_img", group.iconImg);
        values.put("name", group.name);
        values.put("like_num", group.likeNum);
        values.put("des", group.description);
        values.put("time", System.currentTimeMillis());
        return values;
    }

    /**
     * Returns 0 for a null group or an empty setId. When the group row is written and dataList is
     * non-empty, the result is replaced by the number of items saved. A group whose items all fail
     * therefore reports 0 even though its row was written.
     */
    private static int updateGroup(DynStickerGroup fuGroup) {
        int updateCount = 0;
        if (fuGroup != null) {
            String groupId = fuGroup.setId;
            ContentValues values = toContentValues(fuGroup);
            if (TextUtils.isEmpty(groupId) || values == null) {
                return updateCount;
            }
            Uri uri = FilterProvider.dynamicStickerGroupUri;
            String[] whereArgs = {groupId};
            try {
                updateCount = ProviderHelper.updateOrInsert(uri, values, "set_id=?", whereArgs, null);
                // A zero count skips item handling entirely, so the stored items of this set stay
                // as they are.
                if(updateCount == 0) {
                    return updateCount;
                }

                // 更新子项
                if (fuGroup.dataList != null && !fuGroup.dataList.isEmpty()) {
                    // Removal runs first, so the stored rows of this set are compared with the
                    // incoming list before saveItems writes that list.
                    DynStickerItemStore.removeStaleItems(fuGroup.dataList, groupId);
                    updateCount = DynStickerItemStore.saveItems(fuGroup.dataList);
                }
            } catch (Exception e) {
            }
        }
        return updateCount;
    }

    /**
     * 从数据中删除不在newSet中的组
     */
    public static void deleteStaleGroups(List<DynStickerGroup> newSet) {
        // A null or empty list deletes nothing, so an empty incoming list never clears the table.
        if (newSet == null || newSet.isEmpty()) {
            return;
        }
        List<DynStickerGroup> delSet = queryGroupsNotIn(newSet);
        if (delSet == null || delSet.isEmpty()) {
            return;
        }
        for (DynStickerGroup del : delSet) {
            deleteGroup(del);
        }
    }

    // 删除一组fu
    private static void deleteGroup(DynStickerGroup groupData) {
        if (groupData == null || TextUtils.isEmpty(groupData.setId)) {
            return;
        }
        Context context = AppContextHolder.getContext();
        String groupId = groupData.setId;
        try {
            final int deleted = context.getContentResolver().delete(FilterProvider.dynamicStickerGroupUri, "set_id =?", new String[]{groupId});
            if (deleted > 0) {
            }

            // Runs whether or not a group row matched. It removes only the items of this set whose
            // download_status is 0; items in any other state stay after their group row is gone.
            DynStickerItemStore.deleteUndownloaded(groupData);
        } catch (Exception e) {
        }
    }

    // 取出不在参数列表中的fu组
    private static List<DynStickerGroup> queryGroupsNotIn(List<DynStickerGroup> exceptSet) {
        List<DynStickerGroup> groups = null;
        if (exceptSet == null || exceptSet.isEmpty()) {
            return groups;
        }

        // There is one bind argument per setId, and makePlaceholders is asked for the same count,
        // so arguments and placeholders line up; for example, sets a and b give two arguments, a
        // and b.
        int count = exceptSet.size();
        String[] argString = new String[count];
        for (int i = 0; i < count; i++) {
            argString[i] = exceptSet.get(i).setId;
        }
        Cursor cursor = null;
        try {
            cursor = queryGroups("set_id  not in (" + ProviderHelper.makePlaceholders(count) + " )", argString, null);
            if (cursor != null) {
                groups = new ArrayList<>();
                while (cursor.moveToNext()) {
                    DynStickerGroup group = readGroup(cursor);
                    if (group != null) {
                        groups.add(group);
                    }
                }
            }
        } catch (Exception e) {
            // If reading fails partway, null is returned instead of a partial list, and
            // deleteStaleGroups then deletes nothing.
            groups = null;
        } finally {
            CursorUtils.close(cursor);
        }
        return groups;
    }

    public static boolean updateGroups(List<DynStickerGroup> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        int updateCount = 0;
        // Walks from the last index to the first. The result is true when at least one group
        // reports a nonzero count; for example, counts 0, 3, 0 give true.
        for (int i = items.size() - 1; i > -1; i--) {
            updateCount += updateGroup(items.get(i)) > 0 ? 1 : 0;
        }
        return updateCount > 0 ? true : false;
    }

    private static Cursor queryGroups(String selection, String[] selectionArgs, String sortOrder) {
        long t = System.currentTimeMillis();
        Uri uri = FilterProvider.dynamicStickerGroupUri;
        Cursor cursor = AppContextHolder.getContext().getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        return cursor;
    }

    /**
     * Every stored row gets dataType Set. Each row also triggers findItemsBySet, a second query
     * that runs while the group cursor is still open, so loading n groups takes n+1 queries.
     */
    private static DynStickerGroup readGroup(Cursor cursor) {
        DynStickerGroup group = null;
        if (cursor == null) {
            return group;
        }
        String groupId = cursor.getString(cursor.getColumnIndex("set_id"));
        String activity = cursor.getString(cursor.getColumnIndex("activity"));
        String coin = cursor.getString(cursor.getColumnIndex("coin"));
        String down_num = cursor.getString(cursor.getColumnIndex("down_num"));
        String icon = cursor.getString(cursor.getColumnIndex("icon_img"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String like = cursor.getString(cursor.getColumnIndex("like_num"));
        String des = cursor.getString(cursor.getColumnIndex("des"));
        group = new DynStickerGroup();
        group.dataType = DynStickerGroup.DataType.Set;
        group.setId = groupId;
        group.id = activity;
        group.zipUrl = coin;
        group.downNum = down_num;
        group.name = name;
        group.likeNum = like;
        group.iconImg = icon;
        group.description = des;
        group.dataList = DynStickerItemStore.findItemsBySet(groupId);
        return group;
    }

    /**
     * 载入后返回，以便展示
     */
    public static List<DynStickerGroup> loadGroups() {
        List<DynStickerGroup> groups = new ArrayList<DynStickerGroup>();
        Cursor cursor = null;
        try {
            cursor = queryGroups(null, null, "time  DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DynStickerGroup group = readGroup(cursor);
                    if (group != null) {
                        groups.add(group);
                    }
                }
            }

            // The virtual group is added, always at index 0, only when at least one stored group
            // was read. hasNew is assigned only when the virtual group has items.
            if (!groups.isEmpty()) {
                DynStickerGroup newGroup = createNewGroup();
                if (newGroup != null) {
                    if (newGroup.dataList != null && !newGroup.dataList.isEmpty()) {
                        newGroup.hasNew = StickerNewPointPrefs.shouldShowNewPoint();
                    }
                    groups.add(0, newGroup);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }
        // If an exception occurs while reading, the groups collected so far are returned, possibly
        // without the virtual group.
        return groups;
    }

    // 最近上新的表情虚拟分组
    private static DynStickerGroup createNewGroup() {
        DynStickerGroup group = new DynStickerGroup();
        group.dataType = DynStickerGroup.DataType.New;
        List<DynStickerItem> items = DynStickerItemStore.loadLatelyItems();
        if (items != null && !items.isEmpty()) {
            group.dataList = items;
        } else {
            group.dataList = new ArrayList<>();
        }
        return group;
    }

    /**
     * Defines the fu_dyn_sticker table at version 1, where every column except set_id may be null.
     * An upgrade drops the table and recreates it, so every stored group is lost.
     */
    private static class DynStickerGroupDbHelper extends SQLiteOpenHelper {

        public DynStickerGroupDbHelper(Context context) {
            super(context, "dy_fu_stickers_group.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createStatement = "CREATE TABLE IF NOT EXISTS fu_dyn_sticker"
                    + "([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "[set_id] VARCHAR NOT NULL ON CONFLICT FAIL,"
                    + "[activity] VARCHAR,"
                    + "[down_num] VARCHAR,"
                    + "[coin] VARCHAR,"
                    + "[name] VARCHAR,"
                    + "[like_num] VARCHAR,"
                    + "[icon_img] VARCHAR,"
                    + "[des] VARCHAR,"
                    + "[time] LONG DEFAULT (0))";
            db.execSQL(createStatement);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE fu_dyn_sticker");
            onCreate(db);
        }

    }

    /**
     * Each call builds a new helper and opens it writable, which creates the table the first time.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        return new DynStickerGroupDbHelper(context).getWritableDatabase();
    }
}
