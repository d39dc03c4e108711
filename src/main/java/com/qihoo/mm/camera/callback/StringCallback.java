/*
 * Callback whose parsed result is the whole response body as a string.
 */
package com.qihoo.mm.camera.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback2<String>
{
    @Override
    public String parseResponse(Response response, int requestId) throws Exception
    {
        return readBody(response, requestId);
    }

    /**
     * OkHttp reads the body fully here, and it can be read only once.
     */
    public String readBody(Response response, int requestId) throws IOException {
        return response.body().string();
    }
}
