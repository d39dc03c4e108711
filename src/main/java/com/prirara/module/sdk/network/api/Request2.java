/*
 * Describes everything an engine needs to send one call: URL, method name, headers, body, a tag
 * used for cancellation or grouping, and a timeout that `VolleyEngine` reads as milliseconds.
 */
package com.prirara.module.sdk.network.api;

import com.prirara.module.sdk.network.impl.Body;

public interface Request2 {
    public interface Builder<T extends Builder> {
    }

    /**
     * 网络请求的地址url设置
     */
    String getUrl();

    /**
     * 网络请求的方式get/post
     */
    String getMethod();

    /**
     * 网络请求的http头集合
     */
    Headers2 getHeaders();

    /**
     * 网络请求的请求内容
     */
    Body getBody();

    /**
     * 网络请求的标签
     */
    Object getTag();

    /**
     * 网络请求的超时时间设置
     */
    int getTimeout();
}
