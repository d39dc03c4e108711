/*
 * Configures Glide for the whole app. applyOptions sizes the in-memory bitmap pool and resource
 * cache from the device's memory figures, scales both down, and sets a 50 MiB disk cache in the
 * app's internal cache folder. registerComponents sends every GlideUrl load through OkHttp.
 */
package com.qihoo.mm.camera.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.qihoo.mm.camera.glide.okhttp.OkHttpUrlLoader;

import java.io.InputStream;

public class GlobalGlideModule implements GlideModule {

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator= new MemorySizeCalculator(context);

        int memoryCacheSize = calculator.getMemoryCacheSize();

        int bitmapPoolSize = calculator.getBitmapPoolSize();

        BitmapPool memoryCache = new LruBitmapPool(bitmapPoolSize);

        MemoryCache bitmapPool = new LruResourceCache(memoryCacheSize);

        // Glide's assertion throws when it isn't called on the main thread, so this setup must run
        // there.
        com.bumptech.glide.util.Util.assertMainThread();

        // The pool held in memoryCache keeps 40% of its computed size and the resource cache held
        // in bitmapPool keeps 38%; for example, a computed 20 MB pool becomes 8 MB.
        memoryCache.setSizeMultiplier(0.4f);

        bitmapPool.setSizeMultiplier(0.38f);

        builder.setMemoryCache(bitmapPool);

        builder.setBitmapPool(memoryCache);

        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE));

    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // 替换Glide框架从网络加载图片是URLConncetion的实现，更换为OkHttp的实现
        registry.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpUrlLoaderFactory());
    }
}
