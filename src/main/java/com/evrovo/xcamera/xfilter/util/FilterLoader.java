package com.evrovo.xcamera.xfilter.util;

import com.evrovo.xcamera.xfilter.bean.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads filters from their folders (manifest.json: id, name, group, type, filterType, manner,
 * codePath, params, and for a combine filter its sub filter folders, chain and cloud filters),
 * and makes the renderers' built-in filters: "sys-0" turns the camera's external texture into a
 * plain one, "sys-1" draws the result to the screen.
 */
public class FilterLoader {
    private static final String MANIFEST = "manifest.json";

    /**
     * @param path the filter's folder, or a file in it
     * @return null when there is no readable manifest or it has no id
     */
    public static Filter load(String path) {
        if (path == null) {
            return null;
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        File manifest = dir == null ? null : new File(dir, MANIFEST);
        if (manifest == null || !manifest.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(manifest)) {
            byte[] bytes = new byte[(int) manifest.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return parseFilter(new JSONObject(new String(bytes, 0, read, "UTF-8")), dir.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
    }

    public static Filter parseFilter(JSONObject json, String dir) throws Exception {
        String id = json.optString("id");
        if (id.isEmpty()) {
            return null;
        }
        Filter filter = new Filter(id, dir);
        filter.setName(json.optString("name", id));
        filter.setGroup(json.optString("group"));
        filter.setType(json.optInt("type", 0));
        filter.setFilterType(json.optInt("filterType", 0));
        filter.setManner(json.optInt("manner", 0));
        // The code file lies in the filter's folder, so its path loads this filter again.
        filter.setCodePath(new File(dir, new File(json.optString("codePath")).getName()).getPath());
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
            // A number is a uniform's value; an object ({default, min, max}) an adjustable param,
            // which starts at its default.
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject range = params.optJSONObject(key);
                if (range == null) {
                    filter.getParams().put(key, (float) params.getDouble(key));
                } else {
                    Map<String, String> limits = new HashMap<>();
                    for (Iterator<String> names = range.keys(); names.hasNext(); ) {
                        String name = names.next();
                        limits.put(name, range.getString(name));
                    }
                    filter.getParamRanges().put(key, limits);
                    filter.getParams().put(key, (float) range.optDouble("default", 0));
                }
            }
        }
        JSONArray subs = json.optJSONArray("filters");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            Filter sub = load(new File(dir, subs.getString(i)).getPath());
            if (sub != null) {
                filter.getSubFilters().add(sub);
            }
        }
        filter.getChain().addAll(toMaps(json.optJSONArray("chain")));
        filter.getCloudFilters().addAll(toMaps(json.optJSONArray("cloudFilters")));
        return filter;
    }

    private static List<Map<String, Object>> toMaps(JSONArray array) throws Exception {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = entry.get(key);
                if (value instanceof JSONArray) {
                    List<String> list = new ArrayList<>();
                    for (int j = 0; j < ((JSONArray) value).length(); j++) {
                        list.add(((JSONArray) value).getString(j));
                    }
                    value = list;
                }
                map.put(key, value);
            }
            maps.add(map);
        }
        return maps;
    }

    /**
     * The camera preview's first filter: the external camera texture to a plain one.
     */
    public static Filter createRootFilter() {
        return createSystemFilter("sys-0");
    }

    /**
     * The last filter of a camera rendering: the result to the screen or the recorder.
     */
    public static Filter createFilter() {
        return createSystemFilter("sys-1");
    }

    /**
     * The still image's first filter, which draws the picture as it is.
     */
    public static Filter createDefaultFilter() {
        return createSystemFilter("sys-2");
    }

    private static Filter createSystemFilter(String id) {
        Filter filter = new Filter(id, "");
        filter.setName(id);
        return filter;
    }
}
