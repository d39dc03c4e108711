/*
 * Reads one downloaded filter theme under path and turns each filter folder into a CameraFilter.
 * With cacheEnabled set and refresh off, it returns the database's filters for the theme.
 * Otherwise load() scans path/filters, builds every filter, and returns only those of type 1 or 2.
 * With cacheEnabled set, each filter is written to the database during the scan. Without it,
 * filters are kept in filtersByName until save() or load(callback) writes them on a pool thread.
 */
package com.qihoo.mm.camera.ui.store.loader;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evrovo.xcamera.xfilter.bean.Filter;
import com.qihoo.mm.camera.provider.FilterUpdateCallback;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.filterdata.FilterResources;
import com.qihoo.mm.camera.utils.ThreadPools;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FilterLoader extends BaseLoader<List<CameraFilter>> {
    /**
     * Keyed by filter id, so a later folder with the same id replaces an earlier one. It is filled
     * only when cacheEnabled is false, and save and load(callback) read it from a pool thread.
     */
    private ConcurrentHashMap<String, CameraFilter> filtersByName = null;

    public FilterLoader(String id, boolean refresh, String path, boolean cacheEnabled) {
        super(id, refresh, path, cacheEnabled);
        filtersByName = new ConcurrentHashMap<>();
    }

    public List<CameraFilter> load() {
        // An empty path returns an immutable empty list. The other early returns give an empty
        // LinkedList instead.
        if (TextUtils.isEmpty(path)) return Collections.emptyList();

        System.currentTimeMillis();
        List<CameraFilter> filters = new LinkedList<>();

        if (cacheEnabled && !refresh) {
            // The cache is read before any disk access, so refresh is what forces a rescan.
            return FilterDao.FilterQueries.getFiltersByTheme(id);
        }

        // When true, every scanned filter is written to the database on the calling thread during
        // the loop.
        boolean upgradeDb = cacheEnabled;
        FilterUpdateCallback callback = null;
        if (upgradeDb) {
            // Answers true to both shouldInsert and shouldUpdate. It names add_time and is_add as
            // the excluded keys that FilterDao.updateFilter receives.
            callback = new FilterUpdateCallback() {
                private Set<String> fields = new HashSet<>();
                {
                    fields.add("add_time");
                    fields.add("is_add");
                }
                @Override
                public boolean shouldInsert() { return true; }

                @Override
                public boolean shouldUpdate() { return true; }

                @Override
                public Set<String> getExcludedKeys() {
                    return fields;
                }
            };
        }

        String filtersDir = path + File.separator + "filters";
        String themeDir = path + File.separator + "strings.json";
        // A format pattern filled with each filter id: id "f1" gives path/f1.json.
        String rootStringsDir = path + File.separator + "%s.json";
        File filtersDirFile = new File(filtersDir);
        File[] filterDirFiles = filtersDirFile.listFiles();
        // If the filters folder is missing or empty, an empty list is returned and nothing is
        // written or kept.
        if (filterDirFiles == null || filterDirFiles.length <= 0) return filters;
        long addTime = -1;
        // Reuses the theme's stored add time when the database is written. It falls back to the
        // current time when there is no stored value (0 or less) or when cacheEnabled is off.
        if (upgradeDb) addTime = FilterDao.FilterQueries.getThemeAddTime(id);
        if (addTime <= 0) addTime = System.currentTimeMillis();

        for (File config : filterDirFiles) {
            System.currentTimeMillis();
            String dir = config.getAbsolutePath();

            Filter filterBean = com.evrovo.xcamera.xfilter.util.FilterLoader.load(dir);
            // Folders the xfilter loader cannot parse, or whose filter has no id, are skipped.
            if (filterBean == null || TextUtils.isEmpty(filterBean.getId())) continue;
            int filterType = filterBean.getFilterType();
            int manner = filterBean.getManner();
            boolean isAdded = cacheEnabled;
            // 只有类型 1 和 2 需要读取资源并放入返回结果
            boolean loadResources = filterType == 1 || filterType == 2;

            CameraFilter.CameraFilterBuilder builder = new CameraFilter.CameraFilterBuilder();
            builder.setId(filterBean.getId()).setCodePath(filterBean.getCodePath()).setCostType(1)
                    .setFilterType(filterType).setManner(manner).setAdded(isAdded).setSource(2);

            if (loadResources) {
                String resourceFile = dir + File.separator + "resources.json";
                // A missing or unparseable resources.json leaves the filter without resources, but
                // a type 1 or 2 filter is still returned.
                FilterResources resources = FilterResources.fromJson(new File(resourceFile));
                if (resources != null) {
                    resources.stringsDir = String.format(rootStringsDir, filterBean.getId());
                    resources.themeDir = themeDir;
                    // Paths in resources.json are relative to the filter folder: "thumb.png"
                    // becomes dir/thumb.png.
                    resources.mThumbnail = dir + File.separator + resources.mThumbnail;
                    resources.addTime = addTime;
                    builder.setResources(resources);
                }
            }

            CameraFilter filter = builder.build();
            // Filters of other types are left out of the result but are still written or kept
            // below.
            if (loadResources) {
                filters.add(filter);
            }
            if (upgradeDb) {
                ContentValues values = FilterDao.toContentValues(filter);
                FilterDao.updateFilter(filterBean.getId(), values, callback);
            } else {
                filtersByName.put(filterBean.getId(), filter);
            }
        }
        return filters;
    }

    public boolean save() {
        // With cacheEnabled set, the filters were already written during load(), so there is
        // nothing to do and the result is true.
        if (!cacheEnabled) {
            if (filtersByName.isEmpty()) {
                return false;
            }

            // Returns true as soon as the task is queued, before any row is written. Every kept
            // filter was built with added set to false, so each row gets is_add set to true.
            ThreadPools.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    for (CameraFilter filter : filtersByName.values()) {
                        ContentValues values = FilterDao.toContentValues(filter);
                        if (!filter.isAdded()) values.put("is_add", true);
                        FilterDao.updateFilter(filter.getId(), values);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void load(final LoadCallback callback) {
        // Does the same writes as save but reports back. With cacheEnabled set, it reports true at
        // once. With an empty map, it reports false. Otherwise it reports true on the main thread
        // after every filter is written.
        if (cacheEnabled) {
            if (callback != null) callback.onResult(true);
        } else {
            if (filtersByName.isEmpty()) {
                if (callback != null) callback.onResult(false);
            } else {
                ThreadPools.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        for (CameraFilter filter : filtersByName.values()) {
                            ContentValues values = FilterDao.toContentValues(filter);
                            if (!filter.isAdded()) values.put("is_add", true);
                            FilterDao.updateFilter(filter.getId(), values);
                        }

                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(true);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
