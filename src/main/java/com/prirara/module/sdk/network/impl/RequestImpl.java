/*
 * Immutable `Request2` assembled by its `Builder`, which defaults to GET with empty headers, no
 * body, no tag and a zero timeout. `build` requires a non-empty URL and turns the headers builder
 * into a `Headers2`. When no tag was set, the request object itself becomes the tag, so every
 * built request has a non-null tag, unique by default. The builder exposes only GET and POST, and
 * `get` clears any body set by an earlier `post`.
 */
package com.prirara.module.sdk.network.impl;

import android.text.TextUtils;

import com.prirara.module.sdk.network.api.Headers2;
import com.prirara.module.sdk.network.api.Request2;

public final class RequestImpl implements Request2 {
    private final Object tag;
    private final String url;
    private final String method;
    private final Headers2 headers;
    private final Body body;
    private final int timeout;

    private RequestImpl(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // Each `build` calls `headers.build()` again, so two requests built from one builder get
        // separate header copies.
        this.headers = builder.headers.build();
        this.body = builder.body;
        // Two untagged requests to the same URL therefore get different tags, so `OkHttpEngine`'s
        // same-tag cancellation never links them.
        this.tag = builder.tag != null ? builder.tag : this;
        this.timeout = builder.timeout;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Headers2 getHeaders() {
        return headers;
    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "INetworkRequest{" + "method=" + method + ", url=" + url + ", tag=" + tag + '}';
    }

    public static final class Builder implements Request2.Builder {
        String method = "GET";
        String url;
        Headers2.Builder headers = new HeaderMap.Builder();
        Body body;
        Object tag;
        int timeout;

        /**
         * A null or empty URL is rejected at once. `build` repeats the check, as
         * `IllegalStateException`, for builders on which `setUrl` never ran.
         */
        public Builder setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                throw new NullPointerException("url is null");
            }
            this.url = url;
            return this;
        }

        public Builder setHeaders(Headers2 headers) {
            // Replaces any earlier header builder. A null argument throws here.
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder get() {
            return setMethod("GET", null);
        }

        public Builder post(Body body) {
            return setMethod("POST", body);
        }

        private Builder setMethod(String method, Body body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Returns `Request2.Builder`, not `Builder`, so further chained calls need a cast to reach
         * the concrete setters.
         */
        public Request2.Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Request2 build() {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalStateException("url is null");
            }
            return new RequestImpl(this);
        }
    }
}
