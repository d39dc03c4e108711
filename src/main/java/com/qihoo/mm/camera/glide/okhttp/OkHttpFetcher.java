/*
 * Fetches one GlideUrl over OkHttp as an InputStream for Glide. loadData runs the request
 * synchronously and keeps the stream and the body, so that cleanup can close them afterwards.
 * cancel may be called from another thread to abort the call while it is in flight.
 */
package com.qihoo.mm.camera.glide.okhttp;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpFetcher implements DataFetcher<InputStream> {

    private final Call.Factory callFactory;

    private final GlideUrl dataModel;

    private InputStream inputStream;

    private ResponseBody responseBody;

    /**
     * Volatile, so a cancel on another thread sees the call that loadData created.
     */
    private volatile Call call;

    public OkHttpFetcher(Call.Factory callFactory, GlideUrl dataModel) {
        this.callFactory = callFactory;
        this.dataModel = dataModel;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {

        Request.Builder builder = new Request.Builder().url(dataModel.toStringUrl());

        for (Map.Entry<String, String> headerEntry :
                dataModel.getHeaders().entrySet()) {
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = builder.build();

        call = callFactory.newCall(request);

        // Blocks until the response arrives; a cancelled call makes this throw an IOException.
        Response response = call.execute();

        // Stored before the success check, so cleanup also closes the body of a failed response.
        responseBody = response.body();

        if (response.isSuccessful() && responseBody != null) {
            long contentLength = responseBody.contentLength();

            // Wraps the stream with the declared length, which OkHttp reports as -1 when it is
            // unknown.
            inputStream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);

            return inputStream;

        }

        throw new IOException("Request failed with code: " + response.code());
    }

    @Override
    public void cleanup() {

        try {
            if (inputStream!=null){
                inputStream.close();
            }
        } catch (IOException e) {
        }

        if (responseBody!=null){
            responseBody.close();
        }

    }

    @Override
    public String getId() {
        return dataModel.getCacheKey();
    }

    @Override
    public void cancel() {
        // Read once into a local, so the null check and the cancel act on the same call.
        Call localCall = call;
        if (localCall!=null){
            localCall.cancel();
        }
    }
}
