/*
 * A Glide model loader whose fetcher returns the model itself as the data, so the decoder receives
 * the AppIconModel with no fetching step in between.
 */
package com.qihoo.mm.camera.applock.other.icon;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Hands the model itself on as the data to decode.
 */
final class PassThroughLoader<T> implements ModelLoader<T, T> {
    PassThroughLoader() {
    }

    @Override
    public DataFetcher<T> getResourceFetcher(final T model, int width, int height) {
        // Nothing is opened or started, so cleanup and cancel have nothing to release or stop.
        return new DataFetcher<T>() {
            @Override
            public T loadData(Priority priority) throws Exception {
                return model;
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // Every model gets this same fetcher id, so the signature set by AppIconLoader is
                // what tells one package's entry from another's.
                return "PassThroughDataFetcher";
            }

            @Override
            public void cancel() {
            }
        };
    }
}
