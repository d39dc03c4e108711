/*
 * Wraps one effect filter loaded from a path. It turns the filter's range map into a key with
 * default, min and max, and maps a progress value to currValue, which FilterEditor sends to the
 * view under key. Loading and parsing happen in the constructor; getFilter re-checks parsing,
 * which the parsed flag limits to once. For filters of type 2, parsing first appends the filters
 * referenced by id as external filters. Subclasses override parseParams to read several named
 * ranges, and override setProgress for their own curve.
 */
package com.qihoo.mm.camera.filterdata.params;

import android.text.TextUtils;

import com.evrovo.xcamera.xfilter.bean.Filter;
import com.evrovo.xcamera.xfilter.util.FilterLoader;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterParam {
    /**
     * Set before any parsing work, so a parse that throws is not retried.
     */
    protected boolean parsed;
    protected final Filter filter;
    /**
     * Effect type given by the factory; FilterEditor uses it as the key for both of its caches.
     */
    private int type;
    /**
     * Name of the float that FilterEditor sets; null or empty means no value is pushed.
     */
    protected String key;
    protected float currValue;
    protected String path;
    protected float defaultValue;
    protected float minValue;
    protected float maxValue;

    /**
     * parseFilter runs inside this constructor, so an overriding parseParams runs before the
     * subclass constructor body and its field initializers.
     */
    public FilterParam(int type, String path) {
        this.type = type;
        this.path = path;
        this.filter = loadFilter(this.path);
        this.parseFilter();
    }

    /**
     * Returns null when FilterLoader could not load the path; FilterEditor then skips the effect.
     */
    public Filter getFilter() {
        this.parseFilter();
        return this.filter;
    }

    public String getKey() {
        return key;
    }

    public float getCurrValue() {
        return currValue;
    }

    private Filter loadFilter(String filterPath) {
        return FilterLoader.load(filterPath);
    }

    /**
     * Does nothing when loading failed, so key stays null and the ranges stay 0.
     */
    protected void parseFilter() {
        if (this.filter != null && !this.parsed) {
            this.parsed = true;
            // Type 2 filters are composed of further filters referenced by id
            if (filter.getType() == 2) {
                List<String> mCloudFilterCodes = new ArrayList<>();
                String codePath = "";
                List<Map<String, Object>> cloudFilters = filter.getCloudFilters();
                for (Map<String, Object> filterInfo : cloudFilters) {
                    mCloudFilterCodes.add((String) filterInfo.get("id"));
                }
                List<Filter> externalFilters = filter.getExternalFilters();
                if (mCloudFilterCodes != null && mCloudFilterCodes.size() > 0) {
                    for (String filterId : mCloudFilterCodes) {
                        if (TextUtils.isEmpty(filterId)) {
                            continue;
                        }
                        // The local CameraFilter shadows the field filter only inside this loop.
                        CameraFilter filter = FilterDao.findByFilterId(filterId);
                        if (filter == null) {
                            continue;
                        }
                        codePath = filter.getCodePath();
                        Filter ef = FilterLoader.load(codePath);
                        if (ef != null) {
                            externalFilters.add(ef);
                        }
                    }
                }
            }
            // Ranges are parsed after externals are attached.
            parseParams(filter.getParamRanges());
        }
    }

    /**
     * Each non-empty entry overwrites key and range, so with several entries the one iterated last
     * wins.
     */
    protected void parseParams(final Map<String, Map<String, String>> params) {
        if (params == null || params.size() <= 0) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> entry : params.entrySet()) {
            String key = entry.getKey();
            Map<String, String> value = entry.getValue();
            if (value == null || value.size() <= 0) {
                continue;
            }

            this.key = key;
            defaultValue = ScreenUtil.parseFloat(value.get("default"));
            currValue = defaultValue;
            minValue = ScreenUtil.parseFloat(value.get("min"));
            maxValue = ScreenUtil.parseFloat(value.get("max"));
        }
    }

    public void setCurrValue(float currValue) {
        this.currValue = currValue;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int getType() {
        return this.type;
    }

    /**
     * For type 2 with min 0, default 0.5 and max 2: progress 0.25 gives 0 + 0.5 × 0.5 = 0.25,
     * progress 0.5 gives the default, and 0.75 gives 0.5 + 0.25 × 2 × 1.5 = 1.25. Other types are
     * linear; for example, min -1, max 1 and progress 0.25 give -0.5.
     */
    protected void setProgress(float progress, int type) {
        float currValue = 0;
        // Type 2: lower half of the progress spans min..default, upper half default..max
        if (type == 2) {
            float picked = getDefaultValue();
            if (progress < 0.5f) {
                currValue = getMinValue() + (picked - getMinValue()) * (progress * 2);
            } else {
                currValue = picked + (progress - 0.5f) * 2 * (getMaxValue() - picked);
            }
        } else
            currValue = getMinValue() + (getMaxValue() - getMinValue()) * progress;
        setCurrValue(currValue);
    }

    @Override
    public String toString() {
        return "EditFilter{" +
                "mbParsed=" + parsed +
                ", mFilter=" + filter +
                ", mKey='" + key + '\'' +
                ", mCurrValue=" + currValue +
                ", mPath='" + path + '\'' +
                ", mDefaultValue=" + defaultValue +
                ", mMinValue=" + minValue +
                ", mMaxValue=" + maxValue +
                '}';
    }
}
