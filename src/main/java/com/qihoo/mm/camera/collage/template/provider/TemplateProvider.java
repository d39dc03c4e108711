package com.qihoo.mm.camera.collage.template.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo.mm.camera.db.table.CollageAlbum;
import com.qihoo.mm.camera.db.table.CollageTemplate;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage albums and templates that are installed (collage_template.db): the bundled ones and
 * those downloaded from the store, whose album id is the goods' set_id.
 */
public class TemplateProvider extends SQLiteOpenHelper {
    private static final String ALBUM = "collage_album";
    private static final String TEMPLATE = "collage_template";
    private static TemplateProvider sInstance;

    private TemplateProvider(Context context) {
        super(context, "collage_template.db", null, 1);
    }

    static synchronized SQLiteDatabase db() {
        if (sInstance == null) {
            sInstance = new TemplateProvider(AppContextHolder.getContext().getApplicationContext());
        }
        return sInstance.getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + ALBUM + " (album_id TEXT PRIMARY KEY, fullname TEXT, res_dir TEXT, icon TEXT, "
                + "source INTEGER, version TEXT, price REAL, is_add INTEGER, add_time INTEGER)");
        db.execSQL("CREATE TABLE " + TEMPLATE + " (template_id TEXT PRIMARY KEY, album_id TEXT, width REAL, height REAL, "
                + "res_dir TEXT, bg_image TEXT, fill_style INTEGER, bg_color TEXT, sample TEXT, icon TEXT, "
                + "image_size INTEGER, images TEXT, stickers TEXT, add_time INTEGER, priority INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static void save(CollageAlbum album) {
        ContentValues values = new ContentValues();
        values.put("album_id", album.albumId);
        values.put("fullname", album.fullname);
        values.put("res_dir", album.resDir);
        values.put("icon", album.icon);
        values.put("source", album.source);
        values.put("version", album.version);
        values.put("price", album.price);
        values.put("is_add", album.isAdded ? 1 : 0);
        values.put("add_time", album.addTime);
        db().insertWithOnConflict(ALBUM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    static void save(CollageTemplate template) {
        ContentValues values = new ContentValues();
        values.put("template_id", template.templateId);
        values.put("album_id", template.albumId);
        values.put("width", template.width);
        values.put("height", template.height);
        values.put("res_dir", template.resDir);
        values.put("bg_image", template.bgImage);
        values.put("fill_style", template.fillStyle);
        values.put("bg_color", template.bgColor);
        values.put("sample", template.sample);
        values.put("icon", template.icon);
        values.put("image_size", template.imageSize);
        values.put("images", template.images);
        values.put("stickers", template.stickers);
        values.put("add_time", template.addTime);
        values.put("priority", template.priority);
        db().insertWithOnConflict(TEMPLATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The added albums, the latest first; all of them when albumId is null. */
    static List<CollageAlbum> queryAlbums(String albumId) {
        List<CollageAlbum> albums = new ArrayList<>();
        Cursor c = albumId == null
                ? db().query(ALBUM, null, "is_add = 1", null, null, null, "add_time DESC")
                : db().query(ALBUM, null, "is_add = 1 AND album_id = ?", new String[]{albumId}, null, null, null);
        try {
            while (c.moveToNext()) {
                CollageAlbum a = new CollageAlbum();
                a.albumId = c.getString(c.getColumnIndexOrThrow("album_id"));
                a.fullname = c.getString(c.getColumnIndexOrThrow("fullname"));
                a.resDir = c.getString(c.getColumnIndexOrThrow("res_dir"));
                a.icon = c.getString(c.getColumnIndexOrThrow("icon"));
                a.source = c.getInt(c.getColumnIndexOrThrow("source"));
                a.version = c.getString(c.getColumnIndexOrThrow("version"));
                a.price = c.getFloat(c.getColumnIndexOrThrow("price"));
                a.isAdded = true;
                a.addTime = c.getLong(c.getColumnIndexOrThrow("add_time"));
                albums.add(a);
            }
        } finally {
            c.close();
        }
        return albums;
    }

    /** Checks on the installed collage packs. */
    public static class TemplateChecker {
        /** True when the album of this id (a collage goods' set_id) is installed. */
        public static boolean isAdded(String albumId) {
            return albumId != null && !queryAlbums(albumId).isEmpty();
        }

        /** Removes the album and its templates. */
        public static void remove(String albumId) {
            db().delete(TEMPLATE, "album_id = ?", new String[]{albumId});
            db().delete(ALBUM, "album_id = ?", new String[]{albumId});
        }
    }

    public static class TemplateQuery {
        /** When the album was added, or 0 when it is not stored. */
        public static long queryAddTime(String albumId) {
            List<CollageAlbum> albums = queryAlbums(albumId);
            return albums.isEmpty() ? 0 : albums.get(0).addTime;
        }

        public static List<CollageTemplate> queryTemplates(String albumId) {
            List<CollageTemplate> templates = new ArrayList<>();
            Cursor c = db().query(TEMPLATE, null, "album_id = ?", new String[]{albumId}, null, null, null);
            try {
                while (c.moveToNext()) {
                    CollageTemplate t = new CollageTemplate();
                    t.templateId = c.getString(c.getColumnIndexOrThrow("template_id"));
                    t.albumId = albumId;
                    t.width = c.getFloat(c.getColumnIndexOrThrow("width"));
                    t.height = c.getFloat(c.getColumnIndexOrThrow("height"));
                    t.resDir = c.getString(c.getColumnIndexOrThrow("res_dir"));
                    t.bgImage = c.getString(c.getColumnIndexOrThrow("bg_image"));
                    t.fillStyle = c.getInt(c.getColumnIndexOrThrow("fill_style"));
                    t.bgColor = c.getString(c.getColumnIndexOrThrow("bg_color"));
                    t.sample = c.getString(c.getColumnIndexOrThrow("sample"));
                    t.icon = c.getString(c.getColumnIndexOrThrow("icon"));
                    t.imageSize = c.getInt(c.getColumnIndexOrThrow("image_size"));
                    t.images = c.getString(c.getColumnIndexOrThrow("images"));
                    t.stickers = c.getString(c.getColumnIndexOrThrow("stickers"));
                    t.addTime = c.getLong(c.getColumnIndexOrThrow("add_time"));
                    t.priority = c.getInt(c.getColumnIndexOrThrow("priority"));
                    templates.add(t);
                }
            } finally {
                c.close();
            }
            return templates;
        }
    }
}
