/*
 * Imports filters from the unpacked edit zip into the filter database; each child of the unzip
 * directory is one filter folder read through FilterLoader. For each filter, the cost type and
 * added flag are chosen from its group and params.getFrom. Each row is upserted through FilterDao
 * with a callback that excludes add_time, is_add and source. AdjustFilterLoader reuses this import
 * with a version-only check.
 */
package com.qihoo.mm.camera.loader.local;

import android.content.ContentValues;

import com.evrovo.xcamera.xfilter.bean.Filter;
import com.evrovo.xcamera.xfilter.util.FilterLoader;
import com.qihoo.mm.camera.provider.FilterUpdateCallback;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.loader.LoaderZipParams;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class EditFilterLoader extends LocalZipLoader {

    public EditFilterLoader(LoaderZipParams params, LocalVersionInfo config) {
        super(params, config);
    }

    @Override
    protected boolean isValid() {
        boolean valid = config.getLastVersion() == 0 || config.getCurrVersion() > config.getLastVersion();
        if (!valid) {
            File manifest = new File(LocalZipPaths.getEditDir() + "/blank_camera", "manifest.json");
            if (!manifest.exists()) {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    protected boolean loadDirectory(String directory) {
        File base = new File(directory);
        File[] filterFiles = base.listFiles();
        // An empty or unlistable directory returns false, and LocalZipLoader.load then restores
        // the backup.
        if (filterFiles == null || filterFiles.length <= 0) {
            return false;
        }
        int len = filterFiles.length;
        int count = 0;
        final int from = params.getFrom();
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
        for (int i = 0; i < len; i++) {
            File file = filterFiles[i];
            Filter filter = FilterLoader.load(file.getAbsolutePath());
            if (filter == null) {
                continue;
            }
            final String group = filter.getGroup();
            // Only group sys-0 is skipped here; sys-1 filters are imported with their own cost
            // type.
            if ("sys-0".equals(group)) {
                continue;
            }
            int filterType = filter.getFilterType();
            int manner = filter.getManner();
            int costType = 1;
            boolean added = false;
            // Group sys-1 gives costType 4 and added true. Otherwise, from == 1 gives costType 1
            // and added true. Any other source keeps costType 1 with added false; for example,
            // group "x" with from 2 gives costType 1 and added false.
            if ("sys-1".equals(group)) {
                costType = 4;
                added = true;
            } else if (from == 1) {
                costType = 1;
                added = true;
            }
            CameraFilter.CameraFilterBuilder builder = new CameraFilter.CameraFilterBuilder();
            builder.setId(filter.getId())
                    .setCodePath(filter.getCodePath())
                    .setCostType(costType)
                    .setFilterType(filterType)
                    .setManner(manner)
                    .setAdded(added)
                    .setSource(from);
            CameraFilter cameraFilter = builder.build();
            ContentValues values = FilterDao.toContentValues(cameraFilter);
            count += FilterDao.updateFilter(cameraFilter.getId(), values, checker);
        }
        // Returns true when at least one upsert reported a positive count.
        return count > 0;
    }
}
