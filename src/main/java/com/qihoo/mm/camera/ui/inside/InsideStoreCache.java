/*
 * Keeps a file copy of the inside-store content, with its version and locale held in SharedPrefs.
 * A cached version counts only if the saved locale matches the current one. On a mismatch the
 * saved locale is cleared and the file is deleted. writeCache and readCache run on a ThreadPools
 * executor and post results through a main-looper Handler to the registered CacheCallback, so
 * callbacks run on the UI thread.
 */
package com.qihoo.mm.camera.ui.inside;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class InsideStoreCache {

    private Handler handler = null;
    private CacheCallback callback;

    public void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null when no locale was saved or the locale changed. For example, a saved "en" with
     * a current "de" clears the saved locale, deletes the file and returns null.
     */
    public String getCachedVersion() {
        String version = null;
        String language = LocaleUtils.resolveLocale(AppContextHolder.getContext());
        String cacheLanguage = SharedPrefs.getString(AppContextHolder.getContext(), "key_inside_store_cache_language", null);
        if (language != null && language.equals(cacheLanguage)) {
            version = SharedPrefs.getString(AppContextHolder.getContext(), "key_inside_store_cache_version", null);
        } else {
            SharedPrefs.putString(AppContextHolder.getContext(), "key_inside_store_cache_language", null);
            deleteCache();
        }
        return version;
    }

    /**
     * Storing the current locale with the version is what lets getCachedVersion accept this
     * version later.
     */
    public void saveVersion(String version) {
        SharedPrefs.putString(AppContextHolder.getContext(), "key_inside_store_cache_version", version);
        String language = LocaleUtils.resolveLocale(AppContextHolder.getContext());
        SharedPrefs.putString(AppContextHolder.getContext(), "key_inside_store_cache_language", language);
    }

    public void writeCache(String content) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                FileWriter writer = null;
                try {
                    File cacheFile = CameraStorage.getInsideStoreCacheFile();
                    // Append mode is off, so each write replaces the whole file.
                    writer = new FileWriter(cacheFile, false);
                    writer.write(content);
                    writer.flush();
                    result = true;
                } catch(Exception e) {

                } finally {
                    try {
                        if(writer != null) {
                            writer.close();
                        }

                    } catch(IOException e) {

                    }
                }
                // result stays false if any step threw, so the callback then gets
                // onWritten(false).
                if(handler != null) {
                    final boolean finalResult = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (InsideStoreCache.this.callback != null) {
                                InsideStoreCache.this.callback.onWritten(finalResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * long_resume is not used here; it is handed back unchanged to onRead.
     */
    public void readCache(final boolean long_resume) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                FileInputStream fis = null;
                try {
                    File cacheFile = CameraStorage.getInsideStoreCacheFile();
                    if(cacheFile.exists()) {
                        fis = new FileInputStream(cacheFile);
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        // collect all bytes first so multi-byte characters are not split between reads
                        ByteArrayOutputStream contents = new ByteArrayOutputStream();
                        while((len = fis.read(buffer)) != -1) {
                            contents.write(buffer, 0, len);
                        }
                        // Decoded with the platform default charset once all bytes are collected.
                        result = new String(contents.toByteArray());
                    }
                } catch (Exception e) {
                    // A missing file or any read error both reach the callback as a null string.
                    result = null;
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch(IOException e) {
                    }
                }
                // The callback is checked again on the main thread because it may be replaced or
                // cleared before the posted runnable runs.
                if(handler != null && InsideStoreCache.this.callback != null) {
                    final String finalResult = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (InsideStoreCache.this.callback != null) {
                                InsideStoreCache.this.callback.onRead(finalResult, long_resume);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, including when getCachedVersion calls it after a
     * locale change.
     */
    public void deleteCache() {
        File cacheFile = CameraStorage.getInsideStoreCacheFile();
        if(cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    public interface CacheCallback {
        void onRead(String config, boolean long_resume);
        void onWritten(boolean result);
    }

    public InsideStoreCache() {
        // Bound to the main looper so callbacks reach the UI thread whichever thread builds the
        // cache.
        handler = new Handler(Looper.getMainLooper());
    }
}
