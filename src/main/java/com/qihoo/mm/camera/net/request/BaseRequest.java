/*
 * Base for the app's OkHttp requests: the constructor records url, tag, headers and id and seeds a
 * shared Request.Builder, and buildRequest later asks the subclass for a body, lets applyBody
 * adjust it, then has the subclass finish the builder. getRequestCall wraps the request in a
 * RequestCall, which drives building and sending.
 */
package com.qihoo.mm.camera.net.request;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.qihoo.mm.camera.callback.Callback2;

public abstract class BaseRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected int requestId;

    /**
     * Shared with subclasses: url, tag and headers are set on it at construction, and subclasses
     * add the HTTP method in createRequest.
     */
    protected Request.Builder builder = new Request.Builder();

    protected BaseRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int requestId) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.requestId = requestId;

        // Checked before init, so the builder never receives a null url; the fields above are
        // already assigned when this throws.
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }

        // Runs from the constructor, before any subclass fields are set, so init and applyHeaders
        // cannot rely on them.
        init();
    }

    private void init() {
        builder.url(url).tag(tag);
        applyHeaders();
    }

    protected abstract RequestBody createBody();

    protected abstract Request createRequest(RequestBody requestBody);

    /**
     * Hook between createBody and createRequest; the default returns the body unchanged and
     * ignores the callback.
     */
    protected RequestBody applyBody(RequestBody requestBody, Callback2 callback) {
        return requestBody;
    }

    public RequestCall getRequestCall() {
        return new RequestCall(this);
    }

    public Request buildRequest(Callback2 callback) {
        // The body is created, passed through applyBody, then handed to createRequest, in that
        // order.
        return createRequest(applyBody(createBody(), callback));
    }

    protected void applyHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        // Null or empty headers leave the builder's headers untouched.
        if (headers == null || headers.isEmpty()) {
            return;
        }

        for (String headerKey : headers.keySet()) {
            headersBuilder.add(headerKey, headers.get(headerKey));
        }

        // Replaces whatever headers the builder held with the full set from the map.
        builder.headers(headersBuilder.build());
    }

    public int getRequestId() {
        return requestId;
    }
}
