/*
 * Keeps the store's server text in one file, along with its version and the locale it was written
 * for in SharedPrefs. getCachedVersion returns the stored version only when the saved locale
 * matches the current one, and otherwise drops the locale key and the file. writeCache and
 * readCache run file I/O on a ThreadPools executor. They post results to the main thread through
 * mainHandler to the CacheCallback set by setCallback. saveVersion records the version and the
 * current locale together, so a later getCachedVersion can match them.
 */
package com.qihoo.mm.camera.ui.store;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class StoreCache {

    /**
     * Bound to the main looper in the constructor, so both callback methods run on the main
     * thread.
     */
    private Handler mainHandler = null;
    private CacheCallback callback;

    public void setCallback(CacheCallback callback) {
        this.callback = callback;
    }

    public interface CacheCallback {
        void onCacheWritten(boolean result);
        void onCacheLoaded(String source, boolean alarm);
    }

    public StoreCache() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public String getCachedVersion() {
        String version = null;
        final String curr = LocaleUtils.resolveLocale(AppContextHolder.getContext());
        String old = SharedPrefs.getString(AppContextHolder.getContext(), "key_store_cache_language", null);
        // A null current locale never matches, so the cache is cleared as for a language change.
        if (curr != null && curr.equals(old)) {
            version = SharedPrefs.getString(AppContextHolder.getContext(), "key_store_cache_version", null);
        } else {
            // The cache was written for another language, so drop it
            SharedPrefs.putString(AppContextHolder.getContext(), "key_store_cache_language", null);
            clearCache();
        }
        return version;
    }

    /**
     * Writes the version before the locale. Both must be saved for getCachedVersion to return the
     * version.
     */
    public void saveVersion(String version) {
        SharedPrefs.putString(AppContextHolder.getContext(), "key_store_cache_version", version);
        final String curr = LocaleUtils.resolveLocale(AppContextHolder.getContext());
        SharedPrefs.putString(AppContextHolder.getContext(), "key_store_cache_language", curr);
    }

    public void writeCache(final String text) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = true;

                FileWriter writer = null;
                try {
                    File file = CameraStorage.getStoreCacheFile();
                    // Passing false overwrites the file rather than appending, so each write
                    // replaces the whole cache.
                    writer = new FileWriter(file, false);
                    writer.write(text);
                    writer.flush();
                } catch (Exception e) {
                    // Any failure, including one from getStoreCacheFile, is reported as false, not
                    // thrown.
                    result = false;
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        }catch (IOException e) {
                            // do nothing
                        }
                    }
                }

                if (mainHandler != null) {
                    final boolean finalResult = result;
                    // The callback field is read on the main thread when the post runs, so the
                    // callback set at that moment receives the result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCacheWritten(finalResult);
                            }
                        }
                    });
                }
            }
        });
    }

    public void readCache(final boolean alarm) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String source = null;

                FileInputStream in = null;
                try {
                    File file = CameraStorage.getStoreCacheFile();
                    if (file.exists()) {
                        in = new FileInputStream(file);
                        // Reads the file in 1024-byte chunks until read returns -1. toString then
                        // decodes all bytes at once with the platform default charset, so
                        // multi-byte characters split across chunks stay intact.
                        byte[] bytes = new byte[1024];
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        for(;;) {
                            int len = in.read(bytes);
                            if (len != -1) {
                                buffer.write(bytes, 0, len);
                            } else {
                                source = buffer.toString();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A read error gives null, as does a missing file, since source stays null
                    // then.
                    source = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        }catch (IOException e) {
                            // do nothing
                        }
                    }
                }

                // Nothing is posted if no callback is set when the read finishes. The callback is
                // checked again on the main thread in case it was cleared meanwhile.
                if (mainHandler != null && callback != null) {
                    final String finalSource = source;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCacheLoaded(finalSource, alarm);
                            }
                        }
                    });
                }
            }
        });
    }

    public void clearCache() {
        // Runs on the calling thread and ignores the result of delete.
        File file = CameraStorage.getStoreCacheFile();
        if (file.exists()) file.delete();
    }

}
