/*
 * Defines the face_swap.db SQLite schema: download_item, face_swap_item and face_swap_group
 * tables. Each has an autoincrement _id key and a time column defaulting to 0. The column names
 * match those the DAOs in this package put into ContentValues and read from cursors.
 */
package com.qihoo.mm.camera.download.faceswap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FaceSwapDbHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "face_swap.db";


    public FaceSwapDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String table = "download_item";
        // The ON CONFLICT FAIL clause belongs to the NOT NULL constraint only. id is not declared
        // unique, so uniqueness rests on the writers matching rows by id.
        String sql = "CREATE TABLE IF NOT EXISTS " +
                table + "(" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[id] VARCHAR NOT NULL ON CONFLICT FAIL," +
                "[type_name] VARCHAR NOT NULL," +
                "[time] LONG DEFAULT (0))";
        db.execSQL(sql);

        table = "face_swap_item";
        sql = "CREATE TABLE IF NOT EXISTS " +
                table + "(" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[id] VARCHAR NOT NULL ON CONFLICT FAIL," +
                "[set_id] VARCHAR NOT NULL," +
                "[NAME] VARCHAR," +
                "[small_img] VARCHAR," +
                "[zip] VARCHAR," +
                "[zip_size] LONG DEFAULT (0)," +
                "[download_size] LONG DEFAULT (0)," +
                "[download_status] INTEGER DEFAULT (0)," +
                "[download_time] LONG DEFAULT (0)," +
                "[hot] INTEGER DEFAULT (0)," +
                "[sort_score] LONG DEFAULT (0)," +
                "[time] LONG DEFAULT (0))";
        db.execSQL(sql);

        table = "face_swap_group";
        sql = "CREATE TABLE IF NOT EXISTS " +
                table + "(" +
                "[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
                "[set_id] VARCHAR NOT NULL ON CONFLICT FAIL," +
                "[set_name] VARCHAR," +
                "[time] LONG DEFAULT (0))";
        db.execSQL(sql);
    }

    /**
     * Builds a fresh helper on each call and returns its writable database. getWritableDatabase
     * runs onCreate on first open and throws SQLiteException if the file cannot be opened.
     */
    public static SQLiteDatabase open(Context context) {
        FaceSwapDbHelper helper = new FaceSwapDbHelper(context);
        return helper.getWritableDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables and lets onCreate rebuild them empty, so every
        // stored row, including download progress, is lost. The DROP statements have no IF EXISTS,
        // so a missing table makes execSQL throw.
        String table = "download_item";
        db.execSQL("DROP TABLE " + table);
        table = "face_swap_group";
        db.execSQL("DROP TABLE " + table);
        table = "face_swap_item";
        db.execSQL("DROP TABLE " + table);
        onCreate(db);
    }
}
