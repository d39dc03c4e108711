/*
 * Downloads a theme's zip pack, checks it, unpacks it into its RemoteZipType directory and hands a
 * factory-built result to a listener. start rejects bad input, claims the URL in
 * ZipDownloadRegistry and runs download on a pool thread. download first reads the saved
 * ZipCacheEntry for the theme and type. An entry with the same URL is reused without any network
 * call; a different or missing one decides whether the old cache may serve as a fallback. A
 * downloaded file must have an MD5 equal to the zip's base name; it is recorded with status 0,
 * unpacked, and then marked status 1. Every listener callback is posted to the main looper.
 */
package com.qihoo.mm.camera.loader.remote;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.adv.progress.ProgressHelper;
import com.qihoo.adv.util.FileChecker;
import com.qihoo.adv.util.Md5DesUtil;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载压缩包实现
 *
 * @param <R> 结果
 */
public final class ZipDownloadTask<R> {
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though download
     * runs on a pool thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private String themeId;
    private RemoteZipType zipType;
    private ZipResultFactory<R> resultFactory;
    private boolean allowStale;
    private boolean keepLocal;
    private Context appContext;
    private String zipFilePath;
    private String unzipPath;
    private String zipBaseName;
    /**
     * First saved entry for this theme and type, if any; it serves as the fallback, is written
     * back when unpacking fails, and is deleted by cleanOldCache.
     */
    private ZipCacheEntry cachedEntry;
    /**
     * Set from allowStale when the saved entry is for another URL or is missing; it decides
     * whether a network error falls back to the cache, and is passed to the factory as
     * cachedOnFail.
     */
    private boolean useCachedOnError;
    private ProgressHelper progressHelper;
    private DownloadListener<R> listener;
    private int progressId;
    private Activity activity;

    private ZipDownloadTask(RemoteZipType zipType, Activity activity, String url, String themeId, boolean allowStale, boolean keepLocal, int progressId, ZipResultFactory<R> vcFactory) {
        this.url = url;
        this.themeId = themeId;
        this.zipType = zipType;
        this.resultFactory = vcFactory;
        this.allowStale = allowStale;
        this.keepLocal = keepLocal;
        appContext = AppContextHolder.getContext();
        this.progressId = progressId;
        // The activity is kept only when a positive progress id is given; otherwise no progress
        // dialog is shown.
        if (this.progressId > 0) {
            this.activity = activity;
        }
    }

    /**
     * 启动下载任务
     */
    public void start(DownloadListener<R> l) {
        listener = l;
        // The URL must end in ".zip" because resolvePaths cuts those four characters off the file
        // name; this failure posts onError without touching the registry.
        if (themeId == null || zipType == null || url == null || !url.endsWith(".zip")) {
            fail(ZipLoadException.UNKNOWN_EXCEPTION.getMessage());
            return;
        }
        // Locking on the class makes the check and the add one step across tasks; a duplicate
        // start returns without any callback to its listener.
        synchronized (ZipDownloadTask.class) {
            if (ZipDownloadRegistry.getInstance().contains(url)) {
                return;
            }
            ZipDownloadRegistry.getInstance().add(url);
        }
        // The dialog is created and shown on the calling thread, before the work starts.
        if (progressId > 0 && activity != null) {
            progressHelper = new ProgressHelper(activity, progressId);
            progressHelper.show();
        }
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download();
                // Runs after download returns on any of its paths, success or failure, so a later
                // start for the same URL can run again.
                ZipDownloadRegistry.getInstance().remove(url);
            }
        });
    }

    private synchronized void download() {
        if (!resolvePaths()) {
            fail(ZipLoadException.UNKNOWN_EXCEPTION.getMessage());
            return;
        }
        // Only the first entry returned for this theme and type is considered.
        List<ZipCacheEntry> cacheList = RemoteZipChecker.getEntries(themeId, zipType.getType());
        if (cacheList != null && cacheList.size() > 0) {
            cachedEntry = cacheList.get(0);
            // Same URL means this exact pack was fetched before; useCachedEntry returns true only
            // when it delivered a result, otherwise the code falls through to a fresh download
            // with no fallback.
            boolean byCurrent = cachedEntry.url.equals(url);
            if (!byCurrent) {
                useCachedOnError = allowStale;
            } else if (useCachedEntry()) {
                return;
            }
        } else {
            useCachedOnError = allowStale;
        }
        // The download folder must exist before FileOutputStream can create the zip inside it.
        if (!FileChecker.ensureDir(StorePaths.getDownloadDir())) {
            fail(ZipLoadException.UNKNOWN_EXCEPTION.getMessage());
            return;
        }
        OkHttpClient client = HttpClient.getInstance().getClient();
        Request request = new Request.Builder().url(url).build();
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            // Only a failed call can fall back to the older cached pack, and only when allowStale
            // made useCachedOnError true.
            handleFailure(useCachedOnError, ZipLoadException.NETWORK_EXCEPTION.getMessage());
            return;
        }
        if (response.isSuccessful()) {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // OkHttp reports -1 when the length is unknown, so progress is only posted when
                // total is positive.
                long total = response.body().contentLength();
                is = response.body().byteStream();
                fos = new FileOutputStream(zipFilePath);
                byte[] buf = new byte[1024];
                int len;
                long sum = 0;
                while ((len = is.read(buf)) > 0) {
                    sum += len;
                    fos.write(buf, 0, len);
                    if (total > 0) {
                        // Each 1024-byte read posts a fraction; for example, 512 KB read of a 2048
                        // KB body gives 0.25.
                        notifyProgress(sum / (float) total);
                    }
                }
            } catch (IOException e) {
                // A partly written zip is deleted; fail never tries the cache, so no fallback
                // happens on a write error.
                FileUtils.deleteFile(zipFilePath);
                fail(ZipLoadException.UNKNOWN_EXCEPTION.getMessage());
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        //no-op
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The zip's base name must equal the file's MD5 string: a URL ending in /<md5>.zip
            // passes only if Md5DesUtil returns exactly that text, case included.
            if (verifyHash()) {
                ZipCacheEntry entry = new ZipCacheEntry();
                entry.url = url;
                entry.zipPath = zipFilePath;
                entry.themeId = themeId;
                entry.type = zipType.getType();
                entry.zipStatus = 0;
                entry.unZipPath = unzipPath;
                // Saved with status 0 before unpacking, so a run stopped here leaves a record that
                // useCachedEntry can unpack on a later start.
                RemoteZipChecker.saveEntry(entry);
            } else {
                FileUtils.deleteFile(zipFilePath);
                fail(ZipLoadException.UNKNOWN_EXCEPTION.getMessage());
                return;
            }
            notifyDownloaded();
            boolean success = unzip(zipFilePath, unzipPath);
            if (!success) {
                // When unpacking fails, the previous entry is written back, or all entries for
                // this theme and type are removed, and both new paths are deleted.
                if (cachedEntry != null) {
                    RemoteZipChecker.saveEntry(cachedEntry);
                } else {
                    RemoteZipChecker.removeEntries(themeId, zipType.getType());
                }
                FileUtils.deleteFile(zipFilePath);
                FileUtils.deleteRecursively(unzipPath);
                fail(ZipLoadException.UNKNOWN_EXCEPTION.getMessage());
                return;
            } else {
                // onVerified fires only after unpacking succeeds, not right after the MD5 check.
                notifyVerified();
            }
            // The old pack is removed before the new zip is deleted and the entry is marked ready.
            cleanOldCache();
            FileUtils.deleteFile(zipFilePath);
            // Status is set by theme and type, which marks the entry just saved for this URL.
            markCacheReady();
            notifyUnpacked();
            R result = createResult(unzipPath);
            notifyReady();
            notifyComplete(result);
        } else {
            response.body().close();
            fail(ZipLoadException.NETWORK_EXCEPTION.getMessage());
        }
    }

    /**
     * Returns true once a result has been delivered from the saved entry. With status 0 the
     * leftover zip is unpacked; if that fails, the zip, the folder and all entries for the theme
     * and type are deleted. With status 1 the folder is used as is, without checking that it still
     * exists; any other status returns false.
     */
    private boolean useCachedEntry() {
        boolean success = true;
        //未解压完成
        if (cachedEntry.zipStatus == 0) {
            boolean unzipped = unzip(cachedEntry.zipPath, cachedEntry.unZipPath);
            if (unzipped) {
                FileUtils.deleteFile(cachedEntry.zipPath);
                markCacheReady();
                R result = createResult(cachedEntry.unZipPath);
                notifyComplete(result);
            } else {
                FileUtils.deleteFile(cachedEntry.zipPath);
                FileUtils.deleteRecursively(cachedEntry.unZipPath);
                RemoteZipChecker.removeEntries(themeId, zipType.getType());
                success = false;
            }
        } else if (cachedEntry.zipStatus == 1) {
            R result = createResult(cachedEntry.unZipPath);
            notifyComplete(result);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Deletes the previous pack's files only when it came from another URL and allowStale is
     * false: the zip if it was never unpacked, the folder if it was; the record itself is left in
     * place.
     */
    private void cleanOldCache() {
        if (cachedEntry != null && !cachedEntry.url.equals(url)) {
            if (allowStale) {
                // keep the old cache
            } else {
                if (cachedEntry.zipStatus == 0) {
                    FileUtils.deleteFile(cachedEntry.zipPath);
                } else if (cachedEntry.zipStatus == 1) {
                    FileUtils.deleteRecursively(cachedEntry.unZipPath);
                }
            }
        }
    }

    private boolean unzip(String srcPath, String outPath) {
        // The output folder is created first; if that fails, unzip returns false without reading
        // the zip.
        boolean exist = FileChecker.ensureDir(outPath);
        if (exist) {
            return FileChecker.unzip(appContext, srcPath, false, outPath);
        }
        return false;
    }

    private boolean verifyHash() {
        File file = new File(zipFilePath);
        String md5 = Md5DesUtil.fileMd5(file);
        return zipBaseName.equals(md5);
    }


    /**
     * For a URL ending in packs/abc.zip this gives zipFilePath downloadDir/abc.zip, zipBaseName
     * abc and unzipPath stickerDir/abc; it returns false when the URL has no last path segment.
     */
    private boolean resolvePaths() {
        String fullName = Uri.parse(url).getLastPathSegment();
        if (!TextUtils.isEmpty(fullName)) {
            zipFilePath = StorePaths.getDownloadDir() + File.separator + fullName;
            String type = zipType.getDirectory();
            zipBaseName = fullName.substring(0, fullName.length() - ".zip".length());
            unzipPath = type + File.separator + zipBaseName;
            return true;
        }
        return false;
    }


    private void markCacheReady() {
        RemoteZipChecker.setZipStatus(themeId, zipType.getType(), 1);
    }

    private R createResult(String currDir) {
        // oldDir is set only when allowStale is true and a saved entry exists; on the same-URL
        // cache path it equals currDir.
        String oldDir = allowStale && cachedEntry != null ? cachedEntry.unZipPath : null;
        return resultFactory != null ? resultFactory.create(oldDir, currDir, themeId, useCachedOnError, allowStale) : null;
    }

    /**
     * Goes straight to onError; it never falls back to the cache.
     */
    private void fail(String errorMsg) {
        handleFailure(false, errorMsg);
    }

    private void handleFailure(boolean tryCache, String errorMsg) {
        if (tryCache && cachedEntry != null) {
            // Cleared before the fallback runs, so the result built from the cache reaches the
            // factory with cachedOnFail false, and no second fallback can happen.
            useCachedOnError = false;
            boolean success = useCachedEntry();
            if (!success) {
                notifyFailure(errorMsg);
            }
        } else {
            notifyFailure(errorMsg);
        }
    }

    private void notifyComplete(final R result) {
        // finish runs on the worker thread, while dismiss runs later on the main thread, after
        // onComplete.
        if (progressHelper != null) {
            progressHelper.finish();
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // hideLoading always comes before onComplete; on the failure path only onError
                    // is called, so it never runs there.
                    listener.hideLoading();
                    listener.onComplete(result);
                    if (progressHelper != null) {
                        progressHelper.dismiss(listener);
                    }
                }
            });
        }
    }

    private void notifyFailure(final String errorMsg) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(errorMsg);
                    if (progressHelper != null) {
                        progressHelper.fail();
                    }
                }
            });
        }
    }

    private void notifyProgress(final float progress) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                    if (progressHelper != null) {
                        progressHelper.setProgress(progress);
                    }
                }
            });
        }
    }

    private void notifyDownloaded() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloaded();
                }
            });
        }
    }

    private void notifyVerified() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVerified();
                }
            });
        }
    }

    private void notifyUnpacked() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnpacked();
                }
            });
        }
    }

    private void notifyReady() {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            });
        }
    }

    /**
     * progressId defaults to -1, so no dialog appears unless a positive id and an activity are
     * both set; build does not check any field, and start rejects missing values.
     */
    public static class Builder<D> {
        private String url;
        private ZipResultFactory<D> resultFactory;
        private String themeId;
        private boolean allowStale;
        private boolean keepLocal;
        private int progressId = -1;
        private Activity activity;
        private RemoteZipType zipType;

        public Builder<D> setUrl(String link) {
            url = link;
            return this;
        }

        public Builder<D> setZipType(RemoteZipType type) {
            zipType = type;
            return this;
        }


        public Builder<D> setResultFactory(ZipResultFactory<D> factory) {
            resultFactory = factory;
            return this;
        }

        public Builder<D> setThemeId(String id) {
            themeId = id;
            return this;
        }

        public Builder<D> setAllowStale(boolean trueOrFalse) {
            allowStale = trueOrFalse;
            return this;
        }

        public Builder<D> setProgressId(int id) {
            this.progressId = id;
            return this;
        }

        public Builder<D> setActivity(Activity act) {
            this.activity = act;
            return this;
        }

        public Builder<D> setKeepLocal(boolean trueOrFalse) {
            keepLocal = trueOrFalse;
            return this;
        }

        public ZipDownloadTask<D> build() {
            return new ZipDownloadTask<D>(zipType, activity, url, themeId, allowStale, keepLocal, progressId, resultFactory);
        }
    }

    /**
     * After a fresh download the calls come in this order: onProgress repeatedly, onDownloaded,
     * onVerified, onUnpacked, onReady, hideLoading and onComplete. A result served from the cache
     * gets only hideLoading and onComplete.
     */
    public interface DownloadListener<R> {

        void onProgress(float accumulatedPercentage);

        void onComplete(R result);

        void onError(String message);

        void onVerified();

        void onUnpacked();

        void onReady();

        /** The task has its result, just before onComplete: the caller's loading state can end. */
        void hideLoading();

        void onDownloaded();
    }
}
