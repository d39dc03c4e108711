/*
 * Stores camera filters in a single SQLite table and reads and writes them through the content
 * resolver at FilterProvider.filterUri rather than through the database directly. FilterDbHelper
 * defines the schema, and openWritableDatabase hands its writable database to the rest of the
 * package. toContentValues maps a CameraFilter to column values for writes, and queryCursor turns
 * result rows back into CameraFilter objects for the finder methods. Read and delete methods
 * swallow exceptions and report an empty result, so a caller cannot tell a failure from no match.
 */
package com.qihoo.mm.camera.filterdata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.qihoo.mm.camera.provider.FilterUpdateCallback;
import com.qihoo.mm.camera.provider.ProviderHelper;
import com.qihoo.mm.camera.utils.CursorUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterDao {

    /**
     * Owns the schema of the filter table; its column names are shared by every query in this
     * class, and extra_1 to extra_3 are created but never read or written here.
     */
    private static class FilterDbHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "filter.db";
        private static final String TABLE_FILTER = "filter";

        private static final String FILTER_ID = "filter_id";
        private static final String SHORT_NAME = "short_name";
        private static final String THEME_ID = "theme_id";
        private static final String THEME_SHORT_NAME = "theme_short_name";
        private static final String COST_TYPE = "cost_type";
        private static final String PRICE = "price";
        private static final String DATA_PATH = "data_path";
        private static final String MANNER = "manner";
        private static final String FILTER_TYPE = "filter_type";
        private static final String IS_ADD = "is_add";
        private static final String SOURCE = "source";
        private static final String THEME_PRIORITY = "theme_priority";
        private static final String FILTER_PRIORITY = "filter_priority";
        private static final String THUMBNAIL_PATH = "thumbnail_path";
        private static final String ADD_TIME = "add_time";
        private static final String STRINGS_PATH = "strings_path";
        private static final String TH_STRINGS_PATH = "th_strings_path";

        private static final String EXTRA_1 = "extra_1";
        private static final String EXTRA_2 = "extra_2";
        private static final String EXTRA_3 = "extra_3";

        /**
         * Any change from the stored version runs onUpgrade, which drops and recreates the table,
         * so every saved row is lost when this number changes.
         */
        private static final int CURRENT_VERSION = 3;

        public FilterDbHelper(Context context) {
            super(context, DATABASE_NAME, null, CURRENT_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder filterBuider = new StringBuilder(512);
            // IF NOT EXISTS leaves an existing table untouched, and onUpgrade reuses this method
            // right after its drop.
            filterBuider.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_FILTER).append(" (");
            filterBuider.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY autoincrement,");
            filterBuider.append(FILTER_ID).append(" TEXT,");
            filterBuider.append(SHORT_NAME).append(" TEXT,");
            filterBuider.append(THEME_ID).append(" TEXT,");
            filterBuider.append(THEME_SHORT_NAME).append(" TEXT,");
            filterBuider.append(DATA_PATH).append(" TEXT,");
            filterBuider.append(THUMBNAIL_PATH).append(" TEXT,");
            filterBuider.append(COST_TYPE).append(" INTEGER,");
            filterBuider.append(PRICE).append(" REAL,");
            filterBuider.append(MANNER).append(" INTEGER,");
            filterBuider.append(FILTER_TYPE).append(" INTEGER,");
            // SQLite has no real boolean type; queryCursor reads this column as an integer and
            // treats only 1 as added.
            filterBuider.append(IS_ADD).append(" BOOLEAN,");
            filterBuider.append(SOURCE).append(" INTEGER,");
            filterBuider.append(THEME_PRIORITY).append(" INTEGER,");
            filterBuider.append(FILTER_PRIORITY).append(" INTEGER,");
            filterBuider.append(ADD_TIME).append(" INTEGER,");
            filterBuider.append(STRINGS_PATH).append(" TEXT,");
            filterBuider.append(TH_STRINGS_PATH).append(" TEXT,");
            filterBuider.append(EXTRA_1).append(" TEXT,");
            filterBuider.append(EXTRA_2).append(" TEXT,");
            filterBuider.append(EXTRA_3).append(" TEXT);");
            db.execSQL(filterBuider.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops without migrating anything, whatever oldVersion and newVersion are.
            db.execSQL("DROP TABLE " + TABLE_FILTER);
            onCreate(db);
        }

    }

    /**
     * Returns null for a null filter. Resource columns are only put when the filter has resources;
     * otherwise they are absent from the returned values. Goods is never written.
     */
    public static ContentValues toContentValues(CameraFilter mFilter) {
        int costType;
        float price;
        int manner;
        int filterType;
        int source;
        ContentValues cv = null;
        if (mFilter != null) {
            cv = new ContentValues();
            String filterId = mFilter.getId();
            cv.put(FilterDbHelper.FILTER_ID, filterId);

            FilterResources fr = mFilter.getResources();
            if (fr != null) {
                cv.put(FilterDbHelper.SHORT_NAME, fr.mName);
                cv.put(FilterDbHelper.THEME_ID, fr.mThemeId);
                cv.put(FilterDbHelper.THEME_SHORT_NAME, fr.mThemeName);
                cv.put(FilterDbHelper.THUMBNAIL_PATH, fr.mThumbnail);

                cv.put(FilterDbHelper.THEME_PRIORITY, fr.themePriority);
                cv.put(FilterDbHelper.FILTER_PRIORITY, fr.filterPriority);
                cv.put(FilterDbHelper.ADD_TIME, fr.addTime);
                cv.put(FilterDbHelper.STRINGS_PATH, fr.stringsDir);
                cv.put(FilterDbHelper.TH_STRINGS_PATH, fr.themeDir);
            }

            costType = mFilter.getCostType();
            cv.put(FilterDbHelper.COST_TYPE, costType);

            price = mFilter.getPrice();
            cv.put(FilterDbHelper.PRICE, price);

            String codePath = mFilter.getCodePath();
            cv.put(FilterDbHelper.DATA_PATH, codePath);

            manner = mFilter.getManner();
            cv.put(FilterDbHelper.MANNER, manner);

            filterType = mFilter.getFilterType();
            cv.put(FilterDbHelper.FILTER_TYPE, filterType);

            boolean isAdd = mFilter.isAdded();
            cv.put(FilterDbHelper.IS_ADD, isAdd);

            source = mFilter.getSource();
            cv.put(FilterDbHelper.SOURCE, source);
        }
        return cv;

    }

    /**
     * Opens the database file directly instead of going through the provider; each call builds a
     * new helper.
     */
    static SQLiteDatabase openWritableDatabase(Context context) {
        FilterDbHelper dbOpenHelper = new FilterDbHelper(context);
        return dbOpenHelper.getWritableDatabase();
    }

    /**
     * Queries the provider and converts every row into a CameraFilter. A null uri falls back to
     * FilterProvider.filterUri, and every caller passes null cols, so all columns are returned for
     * the by-name reads below.
     */
    private static List<CameraFilter> queryCursor(Uri uri, String[] cols, String where, String[] args) {
        if (uri == null) {
            uri = FilterProvider.filterUri;
        }
        List<CameraFilter> filterList = new ArrayList<CameraFilter>();
        Context context = AppContextHolder.getContext();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, cols, where, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String filterId = cursor.getString(cursor.getColumnIndex(FilterDbHelper.FILTER_ID));
                    String name = cursor.getString(cursor.getColumnIndex(FilterDbHelper.SHORT_NAME));
                    String themeId = cursor.getString(cursor.getColumnIndex(FilterDbHelper.THEME_ID));
                    String themeName = cursor.getString(cursor.getColumnIndex(FilterDbHelper.THEME_SHORT_NAME));
                    String thumbnailPath = cursor.getString(cursor.getColumnIndex(FilterDbHelper.THUMBNAIL_PATH));
                    int costType = cursor.getInt(cursor.getColumnIndex(FilterDbHelper.COST_TYPE));
                    float price = cursor.getFloat(cursor.getColumnIndex(FilterDbHelper.PRICE));
                    String dataPath = cursor.getString(cursor.getColumnIndex(FilterDbHelper.DATA_PATH));
                    int mannerType = cursor.getInt(cursor.getColumnIndex(FilterDbHelper.MANNER));
                    int filterType = cursor.getInt(cursor.getColumnIndex(FilterDbHelper.FILTER_TYPE));
                    boolean isAdd = cursor.getInt(cursor.getColumnIndex(FilterDbHelper.IS_ADD)) == 1 ? true : false;
                    int source = cursor.getInt(cursor.getColumnIndex(FilterDbHelper.SOURCE));

                    int themePriority = cursor.getInt(cursor.getColumnIndex(FilterDbHelper.THEME_PRIORITY));
                    int filterPriority = cursor.getInt(cursor.getColumnIndex(FilterDbHelper.FILTER_PRIORITY));
                    int addTime = cursor.getInt(cursor.getColumnIndex(FilterDbHelper.ADD_TIME));
                    String stringsPath = cursor.getString(cursor.getColumnIndex(FilterDbHelper.STRINGS_PATH));
                    String thStringsPath = cursor.getString(cursor.getColumnIndex(FilterDbHelper.TH_STRINGS_PATH));

                    CameraFilter.CameraFilterBuilder filterBuilder = new CameraFilter.CameraFilterBuilder();
                    filterBuilder.setId(filterId)
                            .setCostType(costType)
                            .setPrice(price)
                            .setCodePath(dataPath)
                            .setManner(mannerType)
                            .setFilterType(filterType)
                            .setAdded(isAdd)
                            .setSource(source);

                    // Priorities and add time are always copied, but the text fields only when the
                    // row has both a theme id and a thumbnail path. Example: a row with theme_id
                    // t1 and an empty thumbnail_path yields resources with priorities and addTime
                    // but no name, theme or paths.
                    FilterResources fr = new FilterResources();
                    fr.themePriority = themePriority;
                    fr.filterPriority = filterPriority;
                    fr.addTime = addTime;

                    if (!TextUtils.isEmpty(themeId) && !TextUtils.isEmpty(thumbnailPath)) {
                        fr.mName = name;
                        fr.mThemeId = themeId;
                        fr.mThemeName = themeName;
                        fr.mThumbnail = thumbnailPath;
                        fr.themeDir = thStringsPath;
                        fr.stringsDir = stringsPath;
                    }
                    filterBuilder.setResources(fr);
                    CameraFilter filter = filterBuilder.build();
                    filterList.add(filter);
                }

            }
        } catch (Exception e) {

        } finally {
            // Runs on success and failure alike, so the cursor is released even when a row read
            // throws; the swallowed exception leaves the list with only the rows converted so far.
            CursorUtils.closeQuietly(cursor);
        }
        return filterList;
    }

    /**
     * Same as the three-argument form with no callback.
     */
    public static int updateFilter(String filterId, ContentValues cv){
        return updateFilter(filterId, cv, null);
    }

    /**
     * Updates every row whose filter_id matches. Returns 0 without touching the provider when the
     * id is empty or the values are null; otherwise returns what ProviderHelper.update reports.
     */
    public static int updateFilter(String filterId, ContentValues cv, FilterUpdateCallback callback) {
        if (TextUtils.isEmpty(filterId) || cv == null) {
            return 0;
        }

        String where = FilterDao.FilterDbHelper.FILTER_ID + "=?";
        String[] args = new String[]{filterId};

        int row = ProviderHelper.update(FilterProvider.filterUri, cv, where, args, callback);
        return row;
    }

    /**
     * Returns the first filter whose data path matches, or null when none matches or the query
     * failed; no sort order is passed, so with several matches the order is not fixed here.
     */
    public static CameraFilter findByDataPath(String dataPath) {
        List<CameraFilter> filterList = queryCursor(null, null, FilterDbHelper.DATA_PATH + "=?", new String[]{dataPath});
        if (filterList.size() < 1) {
            return null;
        }
        return filterList.get(0);
    }

    /**
     * Same lookup as findByDataPath, keyed on filter_id.
     */
    public static CameraFilter findByFilterId(String filterId) {
        List<CameraFilter> filterList = queryCursor(null, null, FilterDbHelper.FILTER_ID + "=?",
                new String[]{filterId});
        if (filterList.size() < 1) {
            return null;
        }
        return filterList.get(0);
    }

    /**
     * query filters of type 1 or 2 from a source by add state, excluding cost type 4.
     */
    public static List<CameraFilter> queryAddedBySource(boolean isLocal, int source) {
        // Arguments bind in order to source, the two filter types, is_add and the excluded cost
        // type. Example: source 2 with isLocal true binds 2, 1, 2, 1, 4, selecting source-2 rows
        // of type 1 or 2 that have is_add 1 and any cost type but 4.
        List<CameraFilter> filterList = queryCursor(null, null, FilterDbHelper.SOURCE + " =? and "
                        + FilterDbHelper.FILTER_TYPE + " in(?,?) and " + FilterDbHelper.IS_ADD + "=? and "
                        + FilterDbHelper.COST_TYPE + "!=?",
                new String[] { String.valueOf(source),
                        String.valueOf(1),
                        String.valueOf(2),
                        String.valueOf(isLocal ? 1 : 0),
                        String.valueOf(4)
                });
        return filterList;
    }

    /**
     * query theme ids of the filters whose source is 2.
     */
    public static Set<String> queryThemeIds() {
        Uri uri = FilterProvider.filterUri;
        // Only theme_id is projected, so column index 0 below is that column; the set drops
        // duplicates, and a row with a null theme id adds null to the set.
        String[] cols = new String[] {
                FilterDbHelper.THEME_ID
        };
        String where = FilterDbHelper.SOURCE + " =?";

        String[] args = new String[]{
                String.valueOf(2),
        };

        Set<String> themeIdSet = new HashSet<String>();
        Context context = AppContextHolder.getContext();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, cols, where, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String themeId = cursor.getString(0);
                    themeIdSet.add(themeId);
                }
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        // Empty when no row matches or any failure occurs.
        return themeIdSet;
    }

    public static void deleteByThemeId(String themeId) {
        Context context = AppContextHolder.getContext();
        ContentResolver cr = context.getContentResolver();

        // Removes every row of the theme; failures are swallowed and no count is returned, so the
        // caller cannot tell whether anything was deleted.
        try {
            cr.delete(FilterProvider.filterUri,
                    FilterDao.FilterDbHelper.THEME_ID + " =?", new String[]{themeId});
        } catch (Exception e) {
        }

    }


    /**
     * Theme-level lookups over the same provider and columns.
     */
    public static class FilterQueries {

        /**
         * Only filter types 1 and 2 are returned, in whatever order the provider gives when no
         * sort order is passed.
         */
        public static List<CameraFilter> getFiltersByTheme(String themeId) {
            List<CameraFilter> filterList = queryCursor(null, null, FilterDao.FilterDbHelper.THEME_ID + "=? and " +
                            FilterDao.FilterDbHelper.FILTER_TYPE + " in(?,?)",
                    new String[]{themeId, String.valueOf(1), String.valueOf(2)});
            return filterList;
        }

        /**
         * query whether a theme is added to filter list or not!
         *
         * @param themeId theme id
         * @return add status
         */
        public static boolean isThemeAdded(String themeId) {
            if (TextUtils.isEmpty(themeId)) {
                return false;
            }

            Uri uri = FilterProvider.filterUri;
            // Appends a limit=1 query parameter; whether it caps the rows depends on
            // FilterProvider, and if it does, only the first matching row is checked below.
            uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(1)).build();

            String[] selectionArgs = {

                    themeId
            };

            String[] selectionCols = {
                    FilterDao.FilterDbHelper.IS_ADD
            };

            Context context = AppContextHolder.getContext();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            boolean isAdded = false;
            try {
                cursor = cr.query(uri,
                        selectionCols,
                        FilterDao.FilterDbHelper.THEME_ID + "=?",
                        selectionArgs, null);
                if (cursor != null) {
                    // Stops at the first row with is_add 1, so a theme counts as added if any of
                    // its rows is. Returns false for an empty id, no rows or a failed query.
                    while (cursor.moveToNext()) {
                        int addStatus = cursor.getInt(cursor
                                .getColumnIndex(FilterDao.FilterDbHelper.IS_ADD));
                        isAdded = (1 == addStatus);
                        if (isAdded) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            } finally {
                CursorUtils.closeQuietly(cursor);
            }
            return isAdded;
        }

        /**
         * Returns the add_time of the first matching row, or -1 for an empty id, no matching row
         * or a failed query.
         */
        public static long getThemeAddTime(String themeId) {
            if (TextUtils.isEmpty(themeId)) {
                return -1;
            }

            Uri uri = FilterProvider.filterUri;
            uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(1)).build();

            String[] selectionArgs = {

                    themeId
            };

            String[] selectionCols = {
                    FilterDao.FilterDbHelper.ADD_TIME,
            };

            Context context = AppContextHolder.getContext();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            long ret = -1;
            try {
                cursor = cr.query(uri,
                        selectionCols,
                        FilterDao.FilterDbHelper.THEME_ID + "=?",
                        selectionArgs, null);
                if (cursor != null) {
                    // The break limits this loop to one pass, so it acts as an if on the first
                    // row.
                    while (cursor.getCount() > 0 && cursor.moveToNext()) {
                        ret = cursor.getLong(cursor
                                .getColumnIndex(FilterDao.FilterDbHelper.ADD_TIME));
                        break;
                    }
                }
            } catch (Exception e) {

            } finally {
                CursorUtils.closeQuietly(cursor);
            }
            return ret;
        }

    }



}
