/*
 * Copies the oldify_mask.png asset into the oldify model directory on a pooled background thread.
 * The copy is skipped when a stored preference already records model version 2. The outcome is
 * posted to the caller's LoadCallback on the main thread.
 */
package com.evrovo.xcamera.oldify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OldifyModelLoader {
    public interface LoadCallback {
        void onLoaded(boolean loadSuccess);
    }

    /**
     * Created on whatever thread first loads the class, but bound to the main looper, so results
     * always reach the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void loadModel(final Context context, final LoadCallback callback) {
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // On the first run the default 0 is returned, so the asset is always extracted
                // once.
                int version = SharedPrefs.getInt(context, "key_oldify_model_version", 0);

                if (version == 2) {
                    log("已存在");
                    postResult(callback, true);
                } else {
                    InputStream fis = null;
                    FileOutputStream fos = null;
                    try {
                        File dir = new File(OldifyManager.getModelDir());
                        // An existing directory is emptied first, so stale files from another
                        // model version do not stay beside the new mask.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        } else {
                            FileUtils.deleteDirContents(dir);
                        }

                        fis = context.getAssets().open("oldify_mask.png");
                        fos = new FileOutputStream(OldifyManager.getMaskPath());
                        int readLen;
                        byte[] buffer = new byte[1024];

                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // asset.
                        while ((readLen = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, readLen);
                        }

                        // The version is saved only after the whole copy succeeds. Any exception
                        // before this point skips the save, so the next load extracts again.
                        SharedPrefs.putInt(context, "key_oldify_model_version", 2);
                        log("释放成功");
                        postResult(callback, true);
                    } catch (Exception e) {
                        log("释放失败：" + e.getLocalizedMessage());
                        postResult(callback, false);
                    } finally {
                        try {
                            if (fis != null)
                                fis.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Timing is measured only on the extraction path; the cached path returns
                    // before reaching it.
                    long delta = System.currentTimeMillis() - start;
                    log("加载时长：" + delta);
                }
            }
        });
    }

    private static void postResult(final LoadCallback callback, final boolean success) {
        // A null callback is allowed, and the result is then dropped.
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(success);
                }
            });
        }
    }

    /**
     * The messages are discarded, although callers still build their strings.
     */
    private static void log(String msg) {
        // Logging is disabled.
    }
}
