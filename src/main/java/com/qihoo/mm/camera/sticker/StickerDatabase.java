/*
 * Maps Sticker objects to and from rows of a single SQLite table, with queries, updates and
 * deletes going through a content provider URI rather than the database object. toContentValues
 * and queryStickers use the same column names, which must stay in step with the CREATE TABLE
 * statement in DatabaseHelper.onCreate. Provider calls resolve the application context through
 * AppContextHolder and swallow exceptions. On failure they fall back to an empty or partial list,
 * false, -1, or zero updated rows.
 */
package com.qihoo.mm.camera.sticker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.mm.camera.provider.FilterUpdateCallback;
import com.qihoo.mm.camera.provider.ProviderHelper;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerDatabase {

    private static final String TABLE_NAME = "sticker";

    /**
     * Returns null for a null sticker. The boolean isAdd is stored by SQLite as 1 or 0, which is
     * why readers compare is_add with 1.
     */
    public static ContentValues toContentValues(Sticker sticker) {
        if (sticker == null) return null;

        ContentValues contentValues = new ContentValues();
        contentValues.put("sticker_id", sticker.id);
        contentValues.put("thumbnail", sticker.thumbnail);
        contentValues.put("theme_id", sticker.themeId);
        contentValues.put("theme_shortname", sticker.themeShortName);
        contentValues.put("dir", sticker.dir);
        contentValues.put("type", sticker.type);
        contentValues.put("price", sticker.price);
        contentValues.put("is_add", sticker.isAdd);
        contentValues.put("source", sticker.source);
        contentValues.put("theme_pri", sticker.themePri);
        contentValues.put("sticker_pri", sticker.stickerPri);
        contentValues.put("add_time", sticker.addTime);
        contentValues.put("th_strings_path", sticker.themeDir);
        contentValues.put("extra_1", sticker.extra1);
        contentValues.put("extra_2", sticker.extra2);
        contentValues.put("extra_3", sticker.extra3);
        return contentValues;
    }

    /**
     * Opens stickers.db at schema version 3; raising that number makes onUpgrade run on existing
     * installs.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "stickers.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder(512);
            sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
            // sticker_id has no uniqueness constraint, so the same sticker can occupy several
            // rows, and an update by sticker_id changes all of them.
            sb.append("_id").append(" INTEGER PRIMARY KEY autoincrement,");
            sb.append("sticker_id").append(" TEXT,");
            sb.append("thumbnail").append(" TEXT,");
            sb.append("theme_id").append(" TEXT,");
            sb.append("theme_shortname").append(" TEXT,");
            sb.append("dir").append(" TEXT,");
            sb.append("type").append(" INTEGER,");
            sb.append("price").append(" REAL,");
            sb.append("is_add").append(" BOOLEAN,");
            sb.append("source").append(" INTEGER,");
            sb.append("theme_pri").append(" INTEGER,");
            sb.append("sticker_pri").append(" INTEGER,");
            sb.append("add_time").append(" INTEGER,");
            sb.append("th_strings_path").append(" TEXT,");
            sb.append("extra_1").append(" TEXT,");
            sb.append("extra_2").append(" TEXT,");
            sb.append("extra_3").append(" TEXT);");
            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table with all stored stickers and rebuilds it empty
            // instead of migrating rows.
            db.execSQL("DROP TABLE " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Each call builds a new helper, which creates or upgrades the schema before handing back the
     * writable database.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        return new DatabaseHelper(context).getWritableDatabase();
    }

    public static int updateSticker(String id, ContentValues contentValues) {
        return updateSticker(id, contentValues, null);
    }

    /**
     * An empty id or null values skip the provider and return 0. Otherwise the result is the row
     * count from ProviderHelper, which also receives the optional callback.
     */
    public static int updateSticker(String id, ContentValues contentValues, FilterUpdateCallback filterUpdateCallback) {
        int result = 0;

        if (!TextUtils.isEmpty(id) && contentValues != null) {
            result = ProviderHelper.update(FilterProvider.stickersUri, contentValues, "sticker_id" + "=?",
                    new String[]{id}, filterUpdateCallback);
        }

        return result;
    }

    public static List<Sticker> queryByAddedAndSource(boolean isAdded, int source) {
        // The flag is turned into "1" or "0" to match how is_add was stored. For example, added
        // stickers from source 2 become args {"1", "2"}.
        return queryStickers(null, "is_add" + "=? and " + "source" + "=?", new String[]{String.valueOf(isAdded ? 1 : 0), String.valueOf(source)});
    }

    /**
     * A null URI falls back to the sticker table's URI. Rows whose thumbnail file is missing on
     * disk are left out, so the list can be shorter than the matching rows.
     */
    public static List<Sticker> queryStickers(Uri builder, String selection, String[] args) {
        long start = System.currentTimeMillis();

        if (builder == null) builder = FilterProvider.stickersUri;
        List<Sticker> stickers = new ArrayList<>();
        ContentResolver cr = AppContextHolder.getContext().getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(builder, null,
                    selection,
                    args,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    String stickerId = c.getString(c.getColumnIndex("sticker_id"));
                    String thumbnail = c.getString(c.getColumnIndex("thumbnail"));
                    String themeId = c.getString(c.getColumnIndex("theme_id"));
                    String shortName = c.getString(c.getColumnIndex("theme_shortname"));
                    String dir = c.getString(c.getColumnIndex("dir"));
                    int type = c.getInt(c.getColumnIndex("type"));
                    float price = c.getFloat(c.getColumnIndex("price"));
                    // is_add comes back as an integer, and only the value 1 counts as added.
                    boolean isAdd = c.getInt(c.getColumnIndex("is_add")) == 1;
                    int source = c.getInt(c.getColumnIndex("source"));
                    int themePri = c.getInt(c.getColumnIndex("theme_pri"));
                    int stickerPri = c.getInt(c.getColumnIndex("sticker_pri"));
                    long addTime = c.getLong(c.getColumnIndex("add_time"));
                    String themeDir = c.getString(c.getColumnIndex("th_strings_path"));
                    String extra1 = c.getString(c.getColumnIndex("extra_1"));
                    String extra2 = c.getString(c.getColumnIndex("extra_2"));
                    String extra3 = c.getString(c.getColumnIndex("extra_3"));

                    Sticker ss = new Sticker();
                    ss.id = stickerId;
                    ss.thumbnail = thumbnail;
                    ss.themeId = themeId;
                    ss.themeShortName = shortName;
                    ss.dir = dir;
                    ss.type = type;
                    ss.price = price;
                    ss.source = source;
                    ss.isAdd = isAdd;
                    ss.themePri = themePri;
                    ss.stickerPri = stickerPri;
                    ss.addTime = addTime;
                    ss.themeDir = themeDir;
                    ss.extra1 = extra1;
                    ss.extra2 = extra2;
                    ss.extra3 = extra3;

                    // The check runs against the current file system on every query, so deleting a
                    // thumbnail hides its sticker without touching the database.
                    File file = new File(thumbnail);
                    if (file.exists()) { // 缩略图文件存在才加入
                        stickers.add(ss);
                    }
                }
            }

        } catch (Exception ignored) {

        } finally {
            // The cursor is closed on every path, including after an exception.
            CursorUtils.closeCursor(c);
        }

        return stickers;
    }

    public static List<Sticker> queryByThemeId(String themeId) {
        return queryStickers(null, "theme_id" + "=?", new String[]{themeId});
    }

    /**
     * Returns true when a row for the theme has is_add equal to 1; it returns false for an empty
     * id, when no row matches, or on error.
     */
    public static boolean isThemeAdded(String themeId) {
        if (TextUtils.isEmpty(themeId)) return false;

        boolean result = false;

        // A limit query parameter asks the provider for one row, since one row is enough to
        // answer.
        Uri uri = FilterProvider.stickersUri.buildUpon().appendQueryParameter("limit", String.valueOf(1)).build();
        ContentResolver cr = AppContextHolder.getContext().getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(uri, new String[]{"is_add"},
                    "theme_id" + "=?",
                    new String[]{themeId},
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    result = c.getInt(c.getColumnIndex("is_add")) == 1;
                    if (result) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            result = false;
        } finally {
            CursorUtils.closeCursor(c);
        }
        return result;
    }

    /**
     * 获取主题的添加时间
     */
    public static long getThemeAddTime(String themeId) {
        // -1 is the result for an empty id, for a theme with no rows, and for any error, so
        // callers must treat -1 as "unknown".
        if (TextUtils.isEmpty(themeId)) return -1l;
        long addTime = -1;

        Uri uri = FilterProvider.stickersUri.buildUpon().appendQueryParameter("limit", String.valueOf(1)).build();
        ContentResolver cr = AppContextHolder.getContext().getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(uri, new String[]{"add_time"},
                    "theme_id" + "=?",
                    new String[]{themeId},
                    null);
            if (c != null) {
                // Only the first returned row is read, so if several rows share the theme, their
                // add times are not compared.
                if (c.getCount() > 0 && c.moveToNext()) {
                    addTime = c.getLong(c.getColumnIndex("add_time"));
                }
            }

        } catch (Exception e) {
            addTime = -1;
        } finally {
            CursorUtils.closeCursor(c);
        }
        return addTime;
    }

    /**
     * Removes every row for the theme, whatever its added state. Failures are swallowed, so
     * callers cannot tell whether anything was deleted.
     */
    public static void deleteByThemeId(String themeId) {
        Context context = AppContextHolder.getContext();
        try {
            context.getContentResolver().delete(FilterProvider.stickersUri, "theme_id" + " =?", new String[]{themeId});
        } catch (Exception ignored) {

        }
    }
}
