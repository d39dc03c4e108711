/*
 * Builds GET calls by folding the params map into the URL query string before creating a
 * GetRequest, so setParams must come before build for its entries to appear.
 */
package com.qihoo.mm.camera.request;

import android.net.Uri;

import com.qihoo.mm.camera.net.request.GetRequest;
import com.qihoo.mm.camera.net.request.RequestCall;

import java.util.Map;
import java.util.Set;

public class GetRequestBuilder extends RequestBuilder<GetRequestBuilder>
{

    public RequestCall build()
    {
        if (params != null)
        {
            url = appendParams(url, params);
        }
        return new GetRequest(url, tag, params, headers, requestId).getRequestCall();
    }

    /**
     * Returns url unchanged when url or params is null or params is empty; otherwise it appends
     * each entry in map iteration order with Uri.Builder encoding, so ".../list" with {page=2,
     * count=5} becomes ".../list?page=2&count=5".
     */
    protected String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            urlBuilder.appendQueryParameter(key, params.get(key));
        }
        return urlBuilder.build().toString();
    }

    public GetRequestBuilder setParams(Map<String, String> params){
        this.params = params;
        return this;
    }
}
