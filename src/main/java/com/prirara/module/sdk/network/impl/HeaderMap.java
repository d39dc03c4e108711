/*
 * Implements `Headers2` on an `ArrayMap`. An instance is created empty through `Builder`, copied
 * from another `Headers2`, or converted from a `java.util.Map` with `of`. Each constructor copies
 * entries into its own map, so later changes to a builder or a source map do not reach a built
 * `HeaderMap`. `getHeaders`, however, returns the live internal map. A repeated name keeps only
 * its last value, so one name cannot carry several values.
 */
package com.prirara.module.sdk.network.impl;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.prirara.module.sdk.network.api.Headers2;

import java.util.Map;

/**
 * 网络请求头内容的Map封装
 */
public class HeaderMap implements Headers2 {
    private final SimpleArrayMap<String, String> map = new ArrayMap<>();

    /**
     * Used by `of`. Copies the entries, so the temporary map built there is not shared.
     */
    private HeaderMap(SimpleArrayMap<String, String> map) {
        this.map.putAll(map);
    }

    private HeaderMap(Builder builder) {
        map.putAll(builder.map);
    }

    public static final class Builder implements Headers2.Builder {
        final SimpleArrayMap<String, String> map = new ArrayMap<>();

        public Builder() {
        }

        /**
         * Seeds the builder with a copy of existing headers; `newBuilder` relies on this.
         */
        public Builder(Headers2 headers) {
            map.putAll(headers.getHeaders());
        }

        @Override
        public Headers2 build() {
            return new HeaderMap(this);
        }
    }

    /**
     * 字段值集合长度
     */
    public int size() {
        return map.size();
    }

    /**
     * 通索引返回字段名
     */
    public String keyAt(int index) {
        return map.keyAt(index);
    }

    /**
     * 通过索引返回字段值
     */
    public String valueAt(int index) {
        return map.valueAt(index);
    }

    @Override
    public SimpleArrayMap<String, String> getHeaders() {
        return map;
    }

    @Override
    public Headers2.Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, size = size(); i < size; i++) {
            sb.append(keyAt(i)).append(": ").append(valueAt(i)).append("\n");
        }
        return sb.toString();
    }

    /**
     * 通过Map转换成HeaderMap
     */
    public static Headers2 of(Map<String, String> headers) {
        // Null maps are rejected. Null keys or values inside a map are copied as they are.
        if (headers == null) {
            throw new NullPointerException("headers is null");
        }
        final SimpleArrayMap<String, String> map = new ArrayMap<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return new HeaderMap(map);
    }
}
