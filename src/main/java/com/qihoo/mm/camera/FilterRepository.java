package com.qihoo.mm.camera;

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
}
