package com.qihoo.mm.camera.loader.remote;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The record of downloaded store packs (table zip_download_cache), one row per theme id and type
 * (0 filter, 1 sticker, 2 collage): the zip's url and paths, and whether it is downloaded (0) or
 * unpacked (1).
 */
public class RemoteZipChecker {
    private static final String TABLE = "zip_download_cache";
    private static SQLiteOpenHelper sHelper;

    public static synchronized SQLiteDatabase openDatabase(Context context) {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "zip_download_cache.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (theme_id TEXT, type INTEGER, url TEXT, zip_path TEXT, "
                            + "unzip_path TEXT, zip_status INTEGER, op_time INTEGER, PRIMARY KEY (theme_id, type))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    private static SQLiteDatabase db() {
        return openDatabase(AppContextHolder.getContext());
    }

    /** The entries of a theme and type. */
    public static List<ZipCacheEntry> getEntries(String themeId, int type) {
        return query("theme_id = ? AND type = ?", new String[]{themeId, String.valueOf(type)});
    }

    /** Records an entry, replacing the one of the same theme and type. */
    public static void saveEntry(ZipCacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("theme_id", entry.themeId);
        values.put("type", entry.type);
        values.put("url", entry.url);
        values.put("zip_path", entry.zipPath);
        values.put("unzip_path", entry.unZipPath);
        values.put("zip_status", entry.zipStatus);
        values.put("op_time", entry.opTime);
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the entries of a theme and type. */
    public static void removeEntries(String themeId, int type) {
        db().delete(TABLE, "theme_id = ? AND type = ?", new String[]{themeId, String.valueOf(type)});
    }

    /** Sets the zip status of a theme and type. */
    public static void setZipStatus(String themeId, int type, int zipStatus) {
        ContentValues values = new ContentValues();
        values.put("zip_status", zipStatus);
        db().update(TABLE, values, "theme_id = ? AND type = ?", new String[]{themeId, String.valueOf(type)});
    }

    /** True when the pack is unpacked and its directory is there. */
    public static boolean isAvailable(String themeId, int type) {
        for (ZipCacheEntry entry : getEntries(themeId, type)) {
            if (entry.zipStatus == 1 && entry.unZipPath != null && new File(entry.unZipPath).isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /** True when the pack's zip or its unpacked directory is kept. */
    public static boolean hasLocalZip(String themeId, int type) {
        for (ZipCacheEntry entry : getEntries(themeId, type)) {
            String path = entry.zipStatus == 1 ? entry.unZipPath : entry.zipPath;
            if (path != null && new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** The entries of a type by theme id. */
    public static Map<String, ZipCacheEntry> getSets(int type) {
        Map<String, ZipCacheEntry> sets = new HashMap<>();
        for (ZipCacheEntry entry : query("type = ?", new String[]{String.valueOf(type)})) {
            sets.put(entry.themeId, entry);
        }
        return sets;
    }

    /** The theme ids of the unpacked packs of a type. */
    public static Set<String> getDownloadedIds(int type) {
        Set<String> ids = new HashSet<>();
        for (ZipCacheEntry entry : query("type = ? AND zip_status = 1", new String[]{String.valueOf(type)})) {
            ids.add(entry.themeId);
        }
        return ids;
    }

    private static List<ZipCacheEntry> query(String selection, String[] args) {
        List<ZipCacheEntry> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE, null, selection, args, null, null, "op_time DESC");
        try {
            while (cursor.moveToNext()) {
                ZipCacheEntry entry = new ZipCacheEntry();
                entry.themeId = cursor.getString(cursor.getColumnIndexOrThrow("theme_id"));
                entry.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                entry.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                entry.zipPath = cursor.getString(cursor.getColumnIndexOrThrow("zip_path"));
                entry.unZipPath = cursor.getString(cursor.getColumnIndexOrThrow("unzip_path"));
                entry.zipStatus = cursor.getInt(cursor.getColumnIndexOrThrow("zip_status"));
                entry.opTime = cursor.getLong(cursor.getColumnIndexOrThrow("op_time"));
                list.add(entry);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
