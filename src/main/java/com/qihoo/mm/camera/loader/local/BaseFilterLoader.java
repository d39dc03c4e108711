/*
 * Imports filter definitions from an unpacked zip into the filter database. loadDirectory hands
 * each child entry of the unzip directory to importFilters. importFilters reads every subfolder of
 * that entry's "filters" folder through FilterLoader and builds a CameraFilter from it, adding
 * resources.json data for filter types 1 and 2. Each filter is upserted through FilterDao with a
 * callback that allows both update and insert. The whole load succeeds only if the summed row
 * count is positive.
 */
package com.qihoo.mm.camera.loader.local;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evrovo.xcamera.xfilter.bean.Filter;
import com.evrovo.xcamera.xfilter.util.FilterLoader;
import com.qihoo.mm.camera.provider.FilterUpdateCallback;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.filterdata.FilterResources;
import com.qihoo.mm.camera.loader.LoaderZipParams;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class BaseFilterLoader extends LocalZipLoader {

    public BaseFilterLoader(LoaderZipParams params, LocalVersionInfo config) {
        super(params, config);
    }

    /**
     * Returns the sum of the counts reported by FilterDao.updateFilter. It returns 0 for an empty
     * path, a missing "filters" folder or a folder with no entries.
     */
    private int importFilters(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return 0;
        }
        File dir = new File(dirPath, "filters");
        if (!dir.exists()) {
            return 0;
        }
        File[] filterDirs = dir.listFiles();
        if (filterDirs == null || filterDirs.length == 0) {
            return 0;
        }
        int count = 0;
        // One callback serves every filter in this call. getExcludedKeys returns the same set each
        // time, holding add_time, is_add and source, and FilterDao.updateFilter receives it with
        // every row.
        FilterUpdateCallback checker = new FilterUpdateCallback() {

            private Set<String> excludedKeys = new HashSet<String>();

            {
                excludedKeys.add("add_time");
                excludedKeys.add("is_add");
                excludedKeys.add("source");
            }

            @Override
            public boolean shouldUpdate() {
                return true;
            }

            @Override
            public boolean shouldInsert() {
                return true;
            }

            @Override
            public Set<String> getExcludedKeys() {
                return excludedKeys;
            }
        };
        // Parse filter param.
        final String themeDir = dirPath + File.separator + "strings.json";
        final String stringsDirFormat = dirPath + File.separator + "%s.json";
        final int from = params.getFrom();
        // The timestamp is taken once before the loop, so every resource written by this call gets
        // the same addTime.
        final long ts = System.currentTimeMillis();
        for (File fDir : filterDirs) {
            String fPath = fDir.getAbsolutePath();
            Filter filter = FilterLoader.load(fPath);
            if (filter == null) {
                continue;
            }
            final String group = filter.getGroup();
            // Filters in groups sys-0 and sys-1 are skipped entirely by this loader.
            if ("sys-0".equals(group)
                    || "sys-1".equals(group)) {
                continue;
            }
            final int filterType = filter.getFilterType();
            final int manner = filter.getManner();
            final int costType = 1;
            final boolean added = true;
            // Only filter types 1 and 2 get resources attached; all other types are written
            // without them.
            final boolean isRetro = (filterType == 1 || filterType == 2);
            CameraFilter.CameraFilterBuilder builder = new CameraFilter.CameraFilterBuilder();
            builder.setId(filter.getId())
                    .setCodePath(filter.getCodePath())
                    .setCostType(costType)
                    .setFilterType(filterType)
                    .setManner(manner)
                    .setAdded(added)
                    .setSource(from);
            // Resolve resources.
            if (isRetro) {
                File resourceFile = new File(fPath, "resources.json");
                FilterResources fResources = FilterResources.fromJson(resourceFile);
                // Resources that are missing or have a blank id are dropped, but the filter row is
                // still written.
                if (fResources != null && !TextUtils.isEmpty(fResources.id)) {
                    // The thumbnail name in resources.json is relative to the filter's folder and
                    // is made absolute here.
                    fResources.mThumbnail = fPath + File.separator + fResources.mThumbnail;
                    fResources.addTime = ts;
                    fResources.stringsDir = String.format(stringsDirFormat, filter.getId());
                    fResources.themeDir = themeDir;
                    builder.setResources(fResources);
                }
            }
            CameraFilter cameraFilter = builder.build();
            ContentValues values = FilterDao.toContentValues(cameraFilter);
            count += FilterDao.updateFilter(cameraFilter.getId(), values, checker);
        }
        return count;
    }

    @Override
    protected boolean loadDirectory(String directory) {
        boolean result = false;
        File base = new File(directory);
        if (base.exists()) {
            File[] langDir = base.listFiles();
            if (langDir != null && langDir.length > 0) {
                int count = 0;
                for (File file : langDir) {
                    String path = file.getAbsolutePath();
                    count += importFilters(path);
                }
                if (count > 0) {
                    result = true;
                }
            }
        }
        return result;
    }
}
