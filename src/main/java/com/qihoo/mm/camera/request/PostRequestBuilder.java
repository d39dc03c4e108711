/*
 * Collects a raw string body and passes it, with the url, tag, params, headers, media type and
 * request id, to TextPostRequest to make the call.
 */
package com.qihoo.mm.camera.request;

import com.qihoo.mm.camera.net.request.RequestCall;
import com.qihoo.mm.camera.net.request.TextPostRequest;

import okhttp3.MediaType;

public class PostRequestBuilder extends RequestBuilder<PostRequestBuilder>
{
    private String body;//bodyStr
    private MediaType mediaType;

    public PostRequestBuilder setBody(String body)
    {
        this.body = body;
        return this;
    }

    /**
     * content is an alias for setBody, so either one sets the text that gets posted.
     */
    @Override
    public PostRequestBuilder content(String content)
    {
        return setBody(content);
    }

    public RequestCall build()
    {
        return new TextPostRequest(url, tag, params, headers, body, mediaType, requestId).getRequestCall();
    }

}
