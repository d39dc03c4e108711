/*
 * Plugs OkHttp into Glide as the loader for GlideUrl models. The nested factory supplies a
 * Call.Factory, either one passed in or a single OkHttpClient shared process-wide. Each loader it
 * builds hands that same client to a new OkHttpFetcher for every request.
 */
package com.qihoo.mm.camera.glide.okhttp;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements StreamModelLoader<GlideUrl> {

    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height don't affect the download; the fetcher receives only the URL.
        return new OkHttpFetcher(callFactory,model);
    }

    public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private Call.Factory callFactory;

        /**
         * Created lazily by getDefaultClient, then shared by every factory made with the
         * no-argument constructor.
         */
        private static volatile Call.Factory defaultClient;

        private static Call.Factory getDefaultClient(){
            if (null == defaultClient){
                // Double-checked locking: the volatile read skips the lock once the client exists,
                // and the second check inside the lock stops two threads from each creating one.
                synchronized (OkHttpUrlLoaderFactory.class){
                    if (null == defaultClient){
                        defaultClient = new OkHttpClient();
                    }
                }
            }
            return defaultClient;
        }

        public OkHttpUrlLoaderFactory() {
            this(getDefaultClient());
        }

        public OkHttpUrlLoaderFactory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(callFactory);
        }

        @Override
        public void teardown() {

        }
    }
}
