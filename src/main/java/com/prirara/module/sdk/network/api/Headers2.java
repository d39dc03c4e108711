/*
 * Abstracts HTTP headers as an index-addressable name-to-value map, with a builder for copying and
 * rebuilding them.
 */
package com.prirara.module.sdk.network.api;

import android.support.v4.util.SimpleArrayMap;

/**
 * 网络请求Http头信息设置
 */
public interface Headers2 {

    public interface Builder<T extends Builder> {
        Headers2 build();
    }

    Builder newBuilder();

    /**
     * 返回map形式的头信息
     *
     * @return 返回一个map形式的头信息
     */
    SimpleArrayMap<String, String> getHeaders();
}
