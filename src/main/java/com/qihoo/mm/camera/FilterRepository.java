package com.qihoo.mm.camera;

import android.text.TextUtils;

import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters the user has: the built-in ones (source 1) followed by the downloaded ones
 * (source 2), each only while added.
 */
public class FilterRepository {

    public static List<CameraFilter> getFilters() {
        List<CameraFilter> filters = new ArrayList<>(FilterDao.queryAddedBySource(true, 1));
        filters.addAll(FilterDao.queryAddedBySource(true, 2));
        return filters;
    }

    /**
     * The filters of {@link #getFilters()} that belong to a series (theme), as the store's manage
     * screen lists them: one row per series. The bundled edit filters have none.
     */
    public static List<CameraFilter> getFilterList() {
        List<CameraFilter> themed = new ArrayList<>();
        for (CameraFilter filter : getFilters()) {
            if (filter.getResources() != null && !TextUtils.isEmpty(filter.getResources().mThemeName)) {
                themed.add(filter);
            }
        }
        return themed;
    }
}
