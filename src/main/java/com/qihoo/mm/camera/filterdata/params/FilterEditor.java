/*
 * Drives the filters on one XGLSurfaceView in two layers. applyFilter keeps a single main filter
 * chosen by path, loading it once and reusing it from filterByPath. The effect setters pass an
 * integer type to applyLevel or applyRects. Those create a FilterParam once per type through
 * FilterParamFactory, add its filter to the view on first use (recorded in filterCache), and then
 * only update its named floats. Every view call is skipped while the view is not visible. The
 * constructor registers with EventBus, and release unregisters.
 */
package com.qihoo.mm.camera.filterdata.params;

import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.evrovo.xcamera.xfilter.XGLSurfaceView;
import com.evrovo.xcamera.xfilter.bean.Filter;
import com.evrovo.xcamera.xfilter.util.FilterLoader;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterEditor {
    /**
     * Loaded main filters by path, so switching back to a path reuses the Filter instead of
     * loading it again.
     */
    protected ArrayMap<String, Filter> filterByPath;
    protected Filter currentFilter;
    /**
     * Effect types whose filter has already been added to the view; it guards against adding the
     * same filter twice.
     */
    private ArrayMap<Integer, Filter> filterCache;
    /**
     * One param per effect type. It keeps parsed ranges, progress and rect positions across calls,
     * so strength and rect setters of the same type share state.
     */
    private ArrayMap<Integer, FilterParam> effectCache;
    private XGLSurfaceView surfaceView;

    public FilterEditor(XGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        effectCache = new ArrayMap<>();
        filterCache = new ArrayMap<>();
        filterByPath = new ArrayMap<>();
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing when the path is already current. Otherwise it swaps the current filter for the
     * cached or newly loaded one; a load that returns null leaves the current filter in place.
     */
    public void applyFilter(String path) {
        if (currentFilter == null || !currentFilter.getPath().equals(path)) {
            Filter filter = filterByPath.get(path);
            boolean loaded = false;
            if (filter == null) {
                filter = FilterLoader.load(path);
                if (filter != null) {
                    loaded = true;
                    filterByPath.put(path, filter);
                }
            }
            if (filter != null) {
                removeCurrent();
                // Type 2 filters are composed of further filters referenced by id
                if (filter.getType() == 2 && loaded) {
                    List<String> mCloudFilterCodes = new ArrayList<>();
                    String codePath = path;
                    List<Map<String, Object>> cloudFilters = filter.getCloudFilters();
                    for (Map<String, Object> filterInfo : cloudFilters) {
                        mCloudFilterCodes.add((String) filterInfo.get("id"));
                    }
                    // External filters are appended to the Filter's own list. loaded is true only
                    // on first load, so a filter taken from filterByPath is not extended a second
                    // time.
                    List<Filter> externalFilters = filter.getExternalFilters();
                    if (mCloudFilterCodes != null && mCloudFilterCodes.size() > 0) {
                        for (String filterId : mCloudFilterCodes) {
                            if (TextUtils.isEmpty(filterId)) {
                                continue;
                            }
                            // Ids with no record and codes that fail to load are skipped; the
                            // remaining externals are still added.
                            CameraFilter filterTemp = FilterDao.findByFilterId(filterId);
                            if (filterTemp == null) {
                                continue;
                            }
                            codePath = filterTemp.getCodePath();
                            Filter ef = FilterLoader.load(codePath);
                            if (ef != null) {
                                externalFilters.add(ef);
                            }
                        }
                    }

                }
                // currentFilter is set even when the view is hidden and applyFilterToView adds
                // nothing.
                currentFilter = filter;
                applyFilterToView(currentFilter);
            }
        }
    }

    public void removeCurrent() {
        if (currentFilter != null) {
            removeFilterFromView(currentFilter);
            currentFilter = null;
        }
    }

    /**
     * Each setter passes its progress to applyLevel with a fixed type. FilterParamFactory turns
     * that type into the filter item, and FilterParam.setProgress uses the type to choose the
     * curve.
     */
    public void setStrength(float value) {
        applyLevel(value, 1);
    }


    public void setTone(float value) {
        applyLevel(value, 7);
    }

    public void setWarmth(float value) {
        applyLevel(value, 2);
    }

    public void setFade(float value) {
        applyLevel(value, 3);
    }

    public void setGrain(float value) {
        applyLevel(value, 4);
    }

    public void setVignette(float value) {
        applyLevel(value, 5);
    }

    public void setBlur(float value) {
        applyLevel(value, 8);
    }

    public void setHue(float value) {
        applyLevel(value, 11);
    }

    public void setSoftness(float value) {
        applyLevel(value, 10);
    }

    /**
     * A param is cached only when the factory returns one, so a type whose record is missing is
     * looked up again on the next call. Unmapped types make the factory throw.
     */
    private void applyLevel(float progress, int type) {
        FilterParam param = effectCache.get(type);
        if (param == null) {
            param = FilterParamFactory.createParam(type);
            if (param != null) {
                effectCache.put(type, param);
            }
        }
        if (param != null) {
            param.setProgress(progress, type);
            applyEffect(param);
        }
    }

    /**
     * Emptying filterCache makes the next applyEffect or applyRectParam add each effect's filter
     * again. effectCache is kept, so values survive. The cache is cleared even when the hidden
     * view is left untouched.
     */
    public void clearFilters() {
        filterCache.clear();
        if (isViewVisible())
            surfaceView.clearFilters();
    }

    public void enable() {
        refreshView(true);
    }

    public void disable() {
        refreshView(false);
    }

    /**
     * Covers every filter the view holds, the main one included, then asks for one render.
     */
    private void refreshView(boolean enable) {
        if (!isViewVisible()) {
            return;
        }
        for (Filter filter : surfaceView.getFilters()) {
            surfaceView.setFilterEnabled(filter, enable);
        }
        surfaceView.requestRender();
    }


    /**
     * On the first call for a type, the filter is added to the view. Later calls only set the
     * float named by the key. While hidden, nothing is recorded, so the filter is added once the
     * view is visible.
     */
    private void applyEffect(FilterParam param) {
        if (!isViewVisible()) {
            return;
        }
        if (param != null && param.getFilter() != null) {
            int type = param.getType();
            if (!filterCache.containsKey(type)) {
                filterCache.put(type, param.getFilter());
                applyFilterToView(param.getFilter());
            }

            if (!TextUtils.isEmpty(param.getKey())) {
                surfaceView.setFilterFloat(param.getFilter(), param.getKey(), param.getCurrValue());
            }
        }
    }

    /**
     * These share types 12 to 15 with the rect setters below. Strength goes through applyLevel and
     * applyEffect, and positions go through applyRects.
     */
    public void setDualRadius(float value) {
        applyLevel(value, 12);
    }

    public void setRadialRadius(float value) {
        applyLevel(value, 15);
    }

    public void setSplitRadius(float value) {
        applyLevel(value, 13);
    }

    public void setSplitRadiusAlt(float value) {
        applyLevel(value, 14);
    }

    public void setDualRects(Rect... rects) {
        applyRects(12, rects);
    }

    public void setRadialRect(Rect rect) {
        applyRects(15, rect);
    }

    public void setSplitRect(Rect rect) {
        applyRects(13, rect);
    }

    public void setSplitRectAlt(Rect rect) {
        applyRects(14, rect);
    }

    /**
     * The cast needs the factory to build a RectFilterParam for the type, which holds for 12 to
     * 15. layout divides by the current view size, so a width or height of 0 gives infinite or NaN
     * coordinates.
     */
    private void applyRects(int type, Rect... rects) {
        RectFilterParam param = (RectFilterParam) effectCache.get(type);
        if (param == null) {
            param = (RectFilterParam) FilterParamFactory.createParam(type);
            if (param != null) {
                effectCache.put(type, param);
            }
        }
        if (param != null) {
            param.layout(surfaceView.getWidth(), surfaceView.getHeight(), rects);
            applyRectParam(param);
        }
    }

    /**
     * apply runs only when parsing found a strength key ("a" or "m"); otherwise the positions from
     * layout are kept but not sent.
     */
    private void applyRectParam(RectFilterParam rectfilterParam) {
        if (!isViewVisible()) {
            return;
        }
        if (rectfilterParam != null && rectfilterParam.getFilter() != null) {
            int type = rectfilterParam.getType();
            if (!filterCache.containsKey(type)) {
                filterCache.put(type, rectfilterParam.getFilter());
                applyFilterToView(rectfilterParam.getFilter());
            }

            if (!TextUtils.isEmpty(rectfilterParam.getKey())) {
                rectfilterParam.apply(surfaceView);
            }
        }
    }


    protected void applyFilterToView(Filter filter) {
        if (!isViewVisible()) {
            return;
        }
        if (filter != null) {
            surfaceView.addFilter(filter);
        }
    }

    private void removeFilterFromView(Filter filter) {
        if (!isViewVisible()) {
            return;
        }
        if (filter != null) {
            surfaceView.removeFilter(filter);
        }
    }

    /**
     * Both a null view and any visibility other than VISIBLE count as hidden.
     */
    private boolean isViewVisible() {
        return surfaceView != null && surfaceView.getVisibility() == View.VISIBLE;
    }

    /**
     * EventBus calls this on the main thread for each posted EventMessage while the editor is
     * registered. The filterByPath entry for the dropped path is kept.
     */
    public void onEventMainThread(EventMessage event) {
        // Drop the current filter once its file is gone
        if (event.getType() == 1 && currentFilter != null) {
            if (!FileUtils.fileExists(currentFilter.getPath())) {
                removeCurrent();
            }
        }
    }

    /**
     * Must be called when the editor is no longer used, because the registration from the
     * constructor keeps it reachable from EventBus.
     */
    public void release() {
        effectCache.clear();
        filterCache.clear();
        filterByPath.clear();
        currentFilter = null;
        EventBus.getDefault().unregister(this);
    }


}
