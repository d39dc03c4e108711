/*
 * Builds a fixed list of built-in camera filters from parallel arrays of filter ids, name string
 * resources and thumbnail resources, without reading any stored data. Each entry becomes a
 * CameraFilter through its builder, carrying a FilterResources with the localized name, a theme id
 * equal to the filter id and an android.resource URI for the thumbnail. The nested enum maps
 * filter ids to constants by value or by ordinal.
 */
package com.qihoo.mm.camera.filterdata;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class FilterTempDataManager {
    /**
     * The three arrays are read at the same index, so they must keep the same length and matching
     * order. NATURE is not listed, so getFilterItems never returns it.
     */
    private static final FaceUnityFilter[] faceUnityFilters = {
            FaceUnityFilter.DELTA,
            FaceUnityFilter.ELECTRIC,
            FaceUnityFilter.SLOW_LIVED,
            FaceUnityFilter.TOKYO,
            FaceUnityFilter.WARM
    };

    private static final int[] filterNameResIds = {
            R.string.bright,
            R.string.blues,
            R.string.filter_rosy,
            R.string.tokyo,
            R.string.warm,
    };

    private static final int[] filterThumbnailResIds = {
            R.mipmap.delta,
            R.mipmap.electric,
            R.mipmap.slowlived,
            R.mipmap.tokyo,
            R.mipmap.warm,
    };

    /**
     * Builds a new list on each call, in array order. filterPriority and addTime both take the
     * array index, so DELTA gets 0 and WARM gets 4.
     */
    public static List<CameraFilter> getFilterItems() {
        List<CameraFilter> cameraFilterList = new ArrayList<>();

        for (int i = 0; i < faceUnityFilters.length; i++) {
            String filterId = faceUnityFilters[i].value();
            String filterName = AppContextHolder.getContext().getResources().getString(filterNameResIds[i]);
            String themeId = faceUnityFilters[i].value();
            String thumbnail = getResourceUri(filterThumbnailResIds[i]);
            // Every built-in filter shares the theme name "P" and theme priority 1.
            String themeName = "P";

            CameraFilter.CameraFilterBuilder cameraFilterBuilder = new CameraFilter.CameraFilterBuilder();
            cameraFilterBuilder.setId(filterId)
                    .setCostType(1)
                    .setPrice(0.0f)
                    .setCodePath("")
                    .setManner(1)
                    .setFilterType(1)
                    .setAdded(true)
                    .setSource(1);

            FilterResources resources = new FilterResources();
            resources.themePriority = 1;
            resources.filterPriority = i;
            resources.addTime = i;
            // If the thumbnail URI could not be built, the name, theme and thumbnail fields stay
            // unset, while priorities and addTime are still filled.
            if (!TextUtils.isEmpty(themeId) && !TextUtils.isEmpty(thumbnail)) {
                resources.mName = filterName;
                resources.mThemeId = themeId;
                resources.mThemeName = themeName;
                resources.mThumbnail = thumbnail;
                // Empty paths make FilterResources skip loading strings files, so its description
                // and theme getters return empty strings for these filters.
                resources.themeDir = "";
                resources.stringsDir = "";
            }
            cameraFilterBuilder.setResources(resources);
            cameraFilterList.add(cameraFilterBuilder.build());
        }

        return cameraFilterList;
    }

    private static String getResourceUri(int id) {
        String uri = "";
        Resources resources = AppContextHolder.getContext().getResources();
        try {
            uri = Uri.parse("android.resource://" + resources.getResourcePackageName(id)
                    + "/" + resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id)).toString();
        } catch (Exception e) {
        }
        return uri;
    }

    public static FaceUnityFilter findFilter(String filterName) {
        return FaceUnityFilter.obtain(filterName);
    }

    public enum FaceUnityFilter {
        NATURE("nature"),
        DELTA("delta"),
        ELECTRIC("electric"),
        SLOW_LIVED("slowlived"),
        TOKYO("tokyo"),
        WARM("warm");

        private String filterValue;

        FaceUnityFilter(String filterName) {
            this.filterValue = filterName;
        }

        public String value() {
            return this.filterValue;
        }

        /**
         * Linear search by value; an unknown or null name returns null.
         */
        public static FaceUnityFilter obtain(String filterName) {
            for (FaceUnityFilter delta : FaceUnityFilter.values()) {
                if (delta.filterValue.equals(filterName)) {
                    return delta;
                }
            }
            return null;
        }

        /**
         * Matches declaration order: 0 is NATURE and 4 is TOKYO; any index outside 0 to 5 gives
         * null.
         */
        public static FaceUnityFilter obtain(int index) {
            for (FaceUnityFilter delta : FaceUnityFilter.values()) {
                if (delta.ordinal() == index) {
                    return delta;
                }
            }
            return null;
        }
    }

}
