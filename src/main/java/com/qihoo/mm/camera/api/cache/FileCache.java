/*
 * Keeps one home-page JSON payload in a single file from CameraStorage, and keeps its data version
 * and the locale it was saved under in SharedPrefs. Writes and reads run on the ThreadPools
 * executor. The version and language are stored only after a write reports success, and read
 * results are posted back to the main thread. checkValid compares the stored version and language
 * with the current ones and clears both the prefs and the file when they disagree, so callers
 * check validity before calling load.
 */
package com.qihoo.mm.camera.api.cache;

import com.qihoo.mm.camera.app.info.LocaleUtils;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.utils.MainThreadExecutor;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

final class FileCache {
    // 保存
    public void saveCache(final String version, final String json) {
        // The version is recorded only from the write callback, so a failed write never stores the
        // new version. The callback runs on the executor thread, not on the caller's thread.
        writeFile(json, new WriteCallback() {
            @Override
            public void onWritten(boolean success) {
                if (success) {
                    // 写入成功，保存version
                    storeVersion(version);
                }
            }
        });
    }

    public void clear() {
        // Passing null also removes the saved language, so isValid returns false until a later
        // save succeeds.
        storeVersion(null);

        File f = CameraStorage.getHomeCacheFile();
        if (f.exists()) {
            f.delete();
        }
    }

    public void load(final ReadCallback callback) {
        readFile(callback);
    }

    /**
     * With a null version, only the file's presence and the language are checked, and the version
     * comparison is skipped.
     */
    public boolean isValid() {
        return checkValid(null);
    }

    /**
     * Returns true only when a version is stored, the cache file exists, the stored version equals
     * the given one (if one is given), and the current locale equals the saved one. Any mismatch
     * calls clear(). A missing stored version just returns false without clearing. Example: stored
     * "v3", file present, caller passes "v4", so needClear is set, the file is deleted and the
     * result is false.
     */
    public boolean checkValid(String version) {
        boolean needClear = false;
        boolean ret = false;
        String localVersion = SharedPrefs.getString(AppContextHolder.getContext(), "key_home_cache_version", null);
        if (localVersion != null) {
            if (!CameraStorage.hasHomeCache()) {
                needClear = true;
            } else if (version != null && !localVersion.equals(version)) {
                // 要校验的版本存在，且本地不等
                needClear = true;
            } else {
                // 检测语言
                String localLanguage = LocaleUtils.resolveLocale(AppContextHolder.getContext());
                String prevLanguage = SharedPrefs.getString(AppContextHolder.getContext(), "key_home_cache_language", null);
                // localLanguage is the receiver, so a null prevLanguage counts as a mismatch.
                if (!localLanguage.equals(prevLanguage)) {
                    needClear = true;
                } else {
                    ret = true;
                }
            }
        }
        if (needClear) {
            clear();
            ret = false;
        }
        return ret;
    }

    private void storeVersion(String version) {
        SharedPrefs.putString(AppContextHolder.getContext(), "key_home_cache_version", version);

        // 更新数据时，保存语言
        String language = null;
        // A null version means a clear, so the language key is emptied as well.
        if (version != null) {
            language = LocaleUtils.resolveLocale(AppContextHolder.getContext());
        }
        SharedPrefs.putString(AppContextHolder.getContext(), "key_home_cache_language", language);
    }

    private void writeFile(final String json, final WriteCallback callback) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileWriter writer = null;
                boolean success = false;
                try {
                    // FileWriter truncates the existing file. success stays false on any
                    // IOException, including one thrown by close.
                    writer = new FileWriter(CameraStorage.getHomeCacheFile());
                    writer.write(json);
                    writer.flush();
                    success = true;
                } catch (IOException e) {
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                        }
                    }
                }

                if (callback != null) {
                    callback.onWritten(success);
                }
            }
        });
    }

    private void readFile(final ReadCallback callback) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final StringBuilder sb = new StringBuilder();
                FileReader reader = null;
                char[] buffer = new char[1024];
                try {
                    reader = new FileReader(CameraStorage.getHomeCacheFile());
                    int c;
                    // c is the number of chars actually read into the 1024-char buffer, so only
                    // that slice is appended.
                    while ((c = reader.read(buffer)) != -1) {
                        sb.append(buffer, 0, c);
                    }
                } catch (IOException ex) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The callback fires even after a read failure, with whatever was read so far,
                // possibly an empty string. The caller's parser decides what to do with it.
                if (callback != null) {
                    MainThreadExecutor.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRead(sb.toString());
                        }
                    });
                }
            }
        });
    }

    public interface ReadCallback {
        void onRead(String json);
    }

    public interface WriteCallback {
        void onWritten(boolean success);
    }
}
