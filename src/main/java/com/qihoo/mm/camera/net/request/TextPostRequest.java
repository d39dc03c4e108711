/*
 * Builds a POST whose body is a given string with a media type, defaulting to plain UTF-8 text
 * when none is passed.
 */
package com.qihoo.mm.camera.net.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TextPostRequest extends BaseRequest {

    private String content;
    private MediaType mediaType;
    private static MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("text/plain;charset=utf-8");

    public TextPostRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, String content, MediaType mediaType, int requestId) {
        super(url, tag, params, headers, requestId);
        this.content = content;
        this.mediaType = mediaType;

        // Runs after the base constructor has already prepared the builder; a null content still
        // aborts construction.
        if (this.content == null) {
            throw new IllegalArgumentException("the content can not be null !");
        }

        if (this.mediaType == null) {
            this.mediaType = DEFAULT_MEDIA_TYPE;
        }

    }

    @Override
    protected RequestBody createBody() {
        // A fresh body is created from the stored content on each buildRequest.
        return RequestBody.create(mediaType, content);
    }

    @Override
    protected Request createRequest(RequestBody requestBody) {
        // Posts the body returned by applyBody, which may differ from the one createBody made.
        return builder.post(requestBody).build();
    }
}
