/*
 * Builds a plain GET: createRequest ignores the body it is given and sets the shared builder's
 * method to GET.
 */
package com.qihoo.mm.camera.net.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int requestId) {
        super(url, tag, params, headers, requestId);
    }

    @Override
    protected RequestBody createBody() {
        // No body, so applyBody receives null.
        return null;
    }

    @Override
    protected Request createRequest(RequestBody requestBody) {
        return builder.get().build();
    }
}
