/*
 * Serves several separate SQLite databases through one content provider, sending each content URI
 * to a table by an integer code from a static UriMatcher. Every query, insert, delete and update
 * first matches the URI, then calls getDatabase, which opens that code's database on first use and
 * keeps it in a per-instance map for later calls. Codes 1 to 3 (filter, stickers, zip download
 * cache) also announce changes through the ContentResolver and register queried cursors for those
 * announcements; codes 4 to 9 do neither. Queries take optional groupby, having and limit values
 * from the URI's query string.
 */
package com.qihoo.mm.camera.filterdata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.mm.camera.download.dysticker.db.DownloadItemStore;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerGroupStore;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerItemStore;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapDbHelper;
import com.qihoo.mm.camera.loader.remote.RemoteZipChecker;
import com.qihoo.mm.camera.sticker.StickerDatabase;

import java.util.concurrent.ConcurrentHashMap;

public class FilterProvider extends ContentProvider {

    /**
     * Maps each path under the one authority to a code from 1 to 9. The same code keys
     * databaseCache and picks the table in every CRUD method, so a new path needs a case in
     * getDatabase and in each switch below. Unknown URIs match NO_MATCH (-1), which getDatabase
     * has no case for.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "filter", 1);
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "stickers", 2);
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "zip_download_cache", 3);

        //动态贴纸分组
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "dynamic_sticker_group", 4);
        //动态贴纸分组对应的子项表
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "dynamic_sticker_item", 5);
        //下载管理器表
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "download_mananger_item", 6);

        //换头
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "face_swap_group", 7);
        //换头对应的子项表
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "face_swap_item", 8);
        //换头下载管理器表
        uriMatcher.addURI("pola.cam.video.android.provider.filter", "face_swap_download_mananger_item", 9);
    }

    /**
     * Public URIs for callers; each path equals one registered in the static block, and for codes
     * 1 to 3 these are also the targets of change notifications.
     */
    public static final Uri filterUri = Uri.parse("content://pola.cam.video.android.provider.filter/filter");
    public static final Uri stickersUri = Uri.parse("content://pola.cam.video.android.provider.filter/stickers");
    public static final Uri zipDownloadCacheUri = Uri.parse("content://pola.cam.video.android.provider.filter/zip_download_cache");
    public static final Uri dynamicStickerGroupUri = Uri.parse("content://pola.cam.video.android.provider.filter/dynamic_sticker_group");
    public static final Uri dynamicStickerItemUri = Uri.parse("content://pola.cam.video.android.provider.filter/dynamic_sticker_item");
    public static final Uri downloadManagerItemUri = Uri.parse("content://pola.cam.video.android.provider.filter/download_mananger_item");

    public static final Uri faceSwapGroupUri = Uri.parse("content://pola.cam.video.android.provider.filter/face_swap_group");
    public static final Uri faceSwapItemUri = Uri.parse("content://pola.cam.video.android.provider.filter/face_swap_item");
    public static final Uri faceSwapDownloadManagerItemUri = Uri.parse("content://pola.cam.video.android.provider.filter/face_swap_download_mananger_item");

    /**
     * Holds one open database per match code. A ConcurrentHashMap lets provider calls on different
     * threads read and fill it without outside locking. Nothing in this class removes entries, so
     * a cached database stays open for as long as the provider lives.
     */
    private ConcurrentHashMap<Integer, SQLiteDatabase> databaseCache = new ConcurrentHashMap<>();

    /**
     * Returns the database for a match code, opening it through that store's opener on first use.
     * It is cached only when the opener returns non-null, so a failed open is tried again on the
     * next call. Codes 7, 8 and 9 share the FaceSwapDbHelper opener but each has its own cache
     * slot, so that opener can run once per code. Unmatched codes return null.
     */
    private SQLiteDatabase getDatabase(int type) {
        SQLiteDatabase db = null;
        switch (type) {
            case 1:
                // Each case repeats the same steps: look up, open if absent, cache if non-null.
                // Only the opener differs.
                SQLiteDatabase tmp1 = databaseCache.get(type);
                if (tmp1 == null) {
                    tmp1 = FilterDao.openWritableDatabase(getContext());
                    if (tmp1 != null)
                        databaseCache.put(type, tmp1);
                }
                db = tmp1;
                break;
            case 2:
                SQLiteDatabase tmp2 = databaseCache.get(type);
                if (tmp2 == null) {
                    tmp2 = StickerDatabase.openDatabase(getContext());
                    if (tmp2 != null)
                        databaseCache.put(type, tmp2);
                }
                db = tmp2;
                break;
            case 3:
                SQLiteDatabase tmp3 = databaseCache.get(type);
                if (tmp3 == null) {
                    tmp3 = RemoteZipChecker.openDatabase(getContext());
                    if (tmp3 != null)
                        databaseCache.put(type, tmp3);
                }
                db = tmp3;
                break;

            case 4:
                SQLiteDatabase tmp4 = databaseCache.get(type);
                if (tmp4 == null) {
                    tmp4 = DynStickerGroupStore.openDatabase(getContext());
                    if (tmp4 != null)
                        databaseCache.put(type, tmp4);
                }
                db = tmp4;
                break;
            case 5:
                SQLiteDatabase tmp5 = databaseCache.get(type);
                if (tmp5 == null) {
                    tmp5 = DynStickerItemStore.openDatabase(getContext());
                    if (tmp5 != null)
                        databaseCache.put(type, tmp5);
                }
                db = tmp5;
                break;

            case 6:
                SQLiteDatabase tmp6 = databaseCache.get(type);
                if (tmp6 == null) {
                    tmp6 = DownloadItemStore.openDatabase(getContext());
                    if (tmp6 != null)
                        databaseCache.put(type, tmp6);
                }
                db = tmp6;
                break;

            case 7:
            case 8:
            case 9:
                SQLiteDatabase tmp7 = databaseCache.get(type);
                if (tmp7 == null) {
                    tmp7 = FaceSwapDbHelper.open(getContext());
                    if (tmp7 != null)
                        databaseCache.put(type, tmp7);
                }
                db = tmp7;
                break;
            // Covers NO_MATCH (-1), leaving db null so the calling method skips the operation.
            default:
                break;
        }
        return db;
    }

    @Override
    public boolean onCreate() {
        // Does no setup here; databases open on the first call that needs them, through
        // getDatabase.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The code is matched once and used both to pick the database and, below, the table name.
        int code = uriMatcher.match(uri);
        SQLiteDatabase db = getDatabase(code);
        Cursor cursor = null;
        // With no database (unknown URI or an opener that returned null) the method returns null
        // rather than throwing.
        if (db != null) {
            switch (code) {
                case 1:
                    cursor = queryTable("filter", uri, projection, selection, selectionArgs, sortOrder, db);
                    // Registering the request URI lets the returned cursor learn of the changes
                    // that insert, delete and update announce for codes 1 to 3.
                    if (cursor != null) {
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    }
                    break;
                case 2:
                    cursor = queryTable("sticker", uri, projection, selection, selectionArgs, sortOrder, db);
                    if (cursor != null) {
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    }
                    break;
                case 3:
                    cursor = queryTable("zip_download_cache", uri, projection, selection, selectionArgs, sortOrder, db);
                    if (cursor != null) {
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    }
                    break;
                case 4:
                    // Codes 4 to 9 return cursors with no notification URI, and their writes
                    // announce nothing, so observers are not told of changes to these tables.
                    cursor = queryTable("fu_dyn_sticker", uri, projection, selection, selectionArgs, sortOrder, db);
                    break;

                case 5:
                    cursor = queryTable("fu_dyn_sticker_item", uri, projection, selection, selectionArgs, sortOrder, db);
                    break;

                case 6:
                    cursor = queryTable("download_item", uri, projection, selection, selectionArgs, sortOrder, db);
                    break;

                case 7:
                    cursor = queryTable("face_swap_group", uri, projection, selection, selectionArgs, sortOrder, db);
                    break;

                case 8:
                    cursor = queryTable("face_swap_item", uri, projection, selection, selectionArgs, sortOrder, db);
                    break;

                // Reads a table named download_item from the database returned for code 9
                // (FaceSwapDbHelper.open), while code 6 reads the same table name through
                // DownloadItemStore's database.
                case 9:
                    cursor = queryTable("download_item", uri, projection, selection, selectionArgs, sortOrder, db);
                    break;

                default:
                    break;
            }
        }
        return cursor;
    }

    /**
     * Queries one table of the given database. groupBy, having and limit come from the URI, since
     * ContentProvider.query has no parameters for them.
     */
    private Cursor queryTable(String tableName, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase db) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables(tableName);
        // Example: .../filter?groupby=x&limit=10 groups by column x and returns at most 10 rows. A
        // parameter that is absent yields null, which leaves that clause out.
        return sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, uri.getQueryParameter("groupby"), uri.getQueryParameter("having"), sortOrder, getLimitParam(uri));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each case fetches its own database, so an unmatched code never opens one and goes
        // straight to the exception below.
        int code = uriMatcher.match(uri);
        SQLiteDatabase db;
        switch (code) {
            case 1:
                db = getDatabase(code);
                if (db != null) {
                    // SQLiteDatabase.insert reports failure as -1, which the rowId > 0 test treats
                    // as a failed insert.
                    long rowId = db.insert("filter", "", values);
                    if (rowId > 0) {
                        Uri insertUri = ContentUris.withAppendedId(filterUri, rowId);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        // Returns the request URI as passed in, not the row URI built above, so
                        // callers cannot read the new row id from the result.
                        return uri;
                    }
                }
                break;
            case 2:
                db = getDatabase(code);
                if (db != null) {
                    long rowId = db.insert("sticker", "", values);
                    if (rowId > 0) {
                        Uri insertUri = ContentUris.withAppendedId(stickersUri, rowId);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        return uri;
                    }
                }
                break;
            case 3:
                db = getDatabase(code);
                if (db != null) {
                    long rowId = db.insert("zip_download_cache", "", values);
                    if (rowId > 0) {
                        Uri insertUri = ContentUris.withAppendedId(zipDownloadCacheUri, rowId);
                        getContext().getContentResolver().notifyChange(insertUri, null);
                        return uri;
                    }
                }
                break;
            // Inserts for codes 4 to 9 send no change notification.
            case 4:
                db = getDatabase(code);
                if (db != null) {
                    long rowId = db.insert("fu_dyn_sticker", "", values);
                    if (rowId > 0) {
                        return uri;
                    }
                }
                break;
            case 5:
                db = getDatabase(code);
                if (db != null) {
                    long rowId = db.insert("fu_dyn_sticker_item", "", values);
                    if (rowId > 0) {
                        return uri;
                    }
                }
                break;
            case 6:
                db = getDatabase(code);
                if (db != null) {
                    long rowId = db.insert("download_item", "", values);
                    if (rowId > 0) {
                        return uri;
                    }
                }
                break;

            case 7:
                db = getDatabase(code);
                if (db != null) {
                    long rowId = db.insert("face_swap_group", "", values);
                    if (rowId > 0) {
                        return uri;
                    }
                }
                break;
            case 8:
                db = getDatabase(code);
                if (db != null) {
                    long rowId = db.insert("face_swap_item", "", values);
                    if (rowId > 0) {
                        return uri;
                    }
                }
                break;
            case 9:
                db = getDatabase(code);
                if (db != null) {
                    long rowId = db.insert("download_item", "", values);
                    if (rowId > 0) {
                        return uri;
                    }
                }
                break;
            default:
                break;
        }

        // Reached for an unmatched URI, an unavailable database or a failed insert; each case
        // raises android.database.SQLException instead of returning null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Dispatch mirrors insert. The selection and its arguments go unchanged to
        // SQLiteDatabase.delete for the matched table.
        int code = uriMatcher.match(uri);
        SQLiteDatabase db;
        switch (code) {
            case 1:
                db = getDatabase(code);
                if (db != null) {
                    // A null selection deletes every row of the table, as SQLiteDatabase.delete
                    // defines.
                    int count = db.delete("filter", selection, selectionArgs);
                    // The table URI is notified only when at least one row was removed, so a
                    // delete that matched nothing stays silent.
                    if (count > 0) {
                        getContext().getContentResolver().notifyChange(filterUri, null);
                        return count;
                    }
                }
                break;
            case 2:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.delete("sticker", selection, selectionArgs);
                    if (count > 0) {
                        getContext().getContentResolver().notifyChange(stickersUri, null);
                        return count;
                    }
                }
                break;
            case 3:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.delete("zip_download_cache", selection, selectionArgs);
                    if (count > 0) {
                        getContext().getContentResolver().notifyChange(zipDownloadCacheUri, null);
                        return count;
                    }
                }
                break;
            case 4:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.delete("fu_dyn_sticker", selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            case 5:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.delete("fu_dyn_sticker_item", selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            case 6:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.delete("download_item", selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;

            case 7:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.delete("face_swap_group", selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            case 8:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.delete("face_swap_item", selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            case 9:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.delete("download_item", selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            default:
                break;
        }
        /*如果不匹配返回,我们就直接返回0*/
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same dispatch as delete. It returns the number of rows changed, or 0 when the URI is
        // unknown, the database is unavailable or no row matched.
        int code = uriMatcher.match(uri);
        SQLiteDatabase db;
        switch (code) {
            case 1:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("filter", values, selection, selectionArgs);
                    if (count > 0) {
                        // Notifies on the table URI, not a row URI, even when the selection
                        // targets a single row.
                        getContext().getContentResolver().notifyChange(filterUri, null);
                        return count;
                    }
                }
                break;
            case 2:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("sticker", values, selection, selectionArgs);
                    if (count > 0) {
                        getContext().getContentResolver().notifyChange(stickersUri, null);
                        return count;
                    }
                }
                break;
            case 3:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("zip_download_cache", values, selection, selectionArgs);
                    if (count > 0) {
                        getContext().getContentResolver().notifyChange(zipDownloadCacheUri, null);
                        return count;
                    }
                }
                break;
            case 4:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("fu_dyn_sticker", values, selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            case 5:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("fu_dyn_sticker_item", values, selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            case 6:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("download_item", values, selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;

            case 7:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("face_swap_group", values, selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            case 8:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("face_swap_item", values, selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            case 9:
                db = getDatabase(code);
                if (db != null) {
                    int count = db.update("download_item", values, selection, selectionArgs);
                    if (count > 0) {
                        return count;
                    }
                }
                break;
            default:
                break;
        }
        // Also the result when an update touched no rows, so callers cannot tell an unknown URI
        // from a selection that matched nothing.
        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Uses ContentProvider's default, which calls insert once per value set; because insert
        // throws on failure, one bad row stops the rest.
        return super.bulkInsert(uri, values);
    }

    /**
     * Turns the limit query parameter into a LIMIT clause string, or null for no limit. "20" gives
     * "20", "007" gives "7", "-3" gives null, "ten" gives null because the NumberFormatException
     * is swallowed, and a missing parameter gives null.
     */
    private String getLimitParam(Uri uri) {
        String limit = null;
        String limitParam = uri.getQueryParameter("limit");
        if (!TextUtils.isEmpty(limitParam)) {
            try {
                int limitNum = Integer.parseInt(limitParam);
                // Zero passes this test, so limit=0 produces LIMIT 0 and an empty cursor.
                if (limitNum >= 0) {
                    limit = String.valueOf(limitNum);
                }
            } catch (NumberFormatException e) {
            }
        }
        return limit;
    }
}
