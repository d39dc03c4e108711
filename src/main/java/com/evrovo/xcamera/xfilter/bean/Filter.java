package com.evrovo.xcamera.xfilter.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A filter as its manifest.json describes it: a single shader (type 0) or a combine filter
 * (type 2) whose chain runs its sub filters, each chain entry naming its input textures ("i")
 * and its output ("o"). params holds the float uniforms set on it, paramRanges the adjustable
 * ones' limits; filterType, manner and group
 * are the store's categories. The native renderer keeps its state in handle.
 */
public class Filter {
    private String id;
    private String name;
    private String group;
    private int type;
    private int filterType;
    private int manner;
    private String codePath;
    private String path;
    private boolean enabled = true;
    private HashMap<String, Float> params = new HashMap<>();
    private HashMap<String, Map<String, String>> paramRanges = new HashMap<>();
    private List<Filter> subFilters = new ArrayList<>();
    private List<Map<String, Object>> chain = new ArrayList<>();
    private List<Map<String, Object>> cloudFilters = new ArrayList<>();
    private List<Filter> externalFilters = new ArrayList<>();
    public long handle;

    public Filter(String id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getManner() {
        return manner;
    }

    public void setManner(int manner) {
        this.manner = manner;
    }

    public String getCodePath() {
        return codePath;
    }

    public void setCodePath(String codePath) {
        this.codePath = codePath;
    }

    public String getPath() {
        return path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, Float> getParams() {
        return params;
    }

    /**
     * The adjustable params: for each, its "default", "min" and "max".
     */
    public Map<String, Map<String, String>> getParamRanges() {
        return paramRanges;
    }

    public List<Filter> getSubFilters() {
        return subFilters;
    }

    public List<Map<String, Object>> getChain() {
        return chain;
    }

    public List<Map<String, Object>> getCloudFilters() {
        return cloudFilters;
    }

    public List<Filter> getExternalFilters() {
        return externalFilters;
    }

    /**
     * A copy for another renderer: its own params, sub filters and enabled state, and no native
     * handle yet.
     */
    public Filter copy() {
        Filter c = new Filter(id, path);
        c.name = name;
        c.group = group;
        c.type = type;
        c.filterType = filterType;
        c.manner = manner;
        c.codePath = codePath;
        c.enabled = enabled;
        c.params = new HashMap<>(params);
        c.paramRanges = paramRanges;
        for (Filter sub : subFilters) {
            c.subFilters.add(sub.copy());
        }
        c.chain = chain;
        c.cloudFilters = cloudFilters;
        for (Filter external : externalFilters) {
            c.externalFilters.add(external.copy());
        }
        return c;
    }
}
