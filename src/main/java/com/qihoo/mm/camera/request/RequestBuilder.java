package com.qihoo.mm.camera.request;

import com.qihoo.mm.camera.net.request.RequestCall;

import java.util.Map;

/**
 * The setters shared by the GET and POST builders; each returns the builder itself.
 */
public abstract class RequestBuilder<T extends RequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int requestId;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    /** The appInfo map of ApiUrls.buildAppInfo, sent as headers. */
    public T setAppInfo(Map<String, String> appInfo) {
        return headers(appInfo);
    }

    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    /** The text body of a POST; a GET has none. */
    public T content(String content) {
        return (T) this;
    }

    public abstract RequestCall build();
}
