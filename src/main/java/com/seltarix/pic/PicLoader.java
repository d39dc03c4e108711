/*
 * Delivers one decoded picture per load request from a locally indexed list. It downloads files
 * into the cache directory and refreshes the list through PicIndex when nothing is ready. Each
 * load posts a PicLoadTask on the main handler with config.timeOut delay, then works on a new
 * thread. A result is sent only while that task is still queued for the same callback, and sending
 * removes the task. The loading and syncing flags keep loads and background syncs from
 * overlapping, and downloadingUrls stops two threads fetching one URL.
 */
package com.seltarix.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PicLoader implements PicProvider {
    PicSdkParam config;
    /**
     * Wraps the supplied environment. It posts callbacks through runOnMain, reports whether
     * downloading is enabled, and brackets each download with begin and end calls.
     */
    private ThreadSafeEnvironment taskDispatcher;
    private final File cacheDir;
    private PicIndex storage;
    /**
     * URLs being downloaded right now. Adding one acts as a claim, so a second thread asking for
     * the same URL skips it.
     */
    private SynchronizedStringSet downloadingUrls;
    /**
     * Only one load worker runs at a time; a load that loses the compareAndSet answers with index
     * 3.
     */
    private AtomicBoolean loading = new AtomicBoolean();
    /**
     * True while a background sync runs; load reads it to avoid fetching the list at the same
     * time.
     */
    private AtomicBoolean syncing = new AtomicBoolean();
    private AtomicBoolean pending = new AtomicBoolean();
    private Handler handler;
    /**
     * Timeout task of the newest load request. Deliveries compare its callback with their own and
     * clear it once they answer.
     */
    private PicLoadTask timeoutTask;
    private final ExceptIdStore idStore;

    /**
     * Creates the picture directory if needed and shares one ExceptIdStore, sized by
     * exceptPoolSize, with the PicIndex.
     */
    public PicLoader(Context context, PicSdkParam picSdkParam, PicEnvironment environment) {
        this.config = picSdkParam;
        cacheDir = new File(picSdkParam.picDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        handler = new Handler(Looper.getMainLooper());
        taskDispatcher = new ThreadSafeEnvironment(environment);
        downloadingUrls = new SynchronizedStringSet();
        idStore = new ExceptIdStore(context, picSdkParam.exceptPoolSize);
        storage = new PicIndex(context, picSdkParam, environment, idStore);
    }

    /**
     * Deletes every file in the cache directory whose name matches no item's fileName. For
     * example, items a.jpg and b.jpg with files a.jpg and c.jpg remove only c.jpg. Only names are
     * compared, not the item's dir.
     */
    private void deleteOrphanFiles(List<PicInfo> src) {
        if (src != null) {
            List<String> existNames = new ArrayList<String>();
            for (PicInfo info : src) {
                existNames.add(info.fileName);
            }
            String[] files = cacheDir.list();
            List<String> orphans = new ArrayList<String>();
            for (String name : files) {
                if (!existNames.contains(name)) {
                    orphans.add(name);
                }
            }
            for (String name : orphans) {
                File file = new File(cacheDir, name);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Runs one sync on a new thread; if another sync holds the flag, the thread exits at once.
     * With no cached list it fetches, stores and preloads a fresh one. With a cached list it
     * refetches only when nothing is pending, and otherwise just preloads the cached items.
     */
    public void syncInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (syncing.compareAndSet(false, true)) {
                    if (!storage.hasCache()) {
                        List<PicInfo> piclist = storage.fetchItems();
                        boolean has = false;
                        if (piclist != null) {
                            storage.replaceItems(piclist);
                            for (PicInfo info : piclist) {
                                if (shouldDownload(info)) {
                                    has = true;
                                }
                                storage.updateItem(info);
                            }
                            // Runs after the list is replaced, so files belonging to items dropped
                            // from the new list are removed.
                            deleteOrphanFiles(piclist);
                        }
                    } else {
                        List<PicInfo> remain = new ArrayList<PicInfo>();
                        storage.fillItems(remain);
                        // A pending item means the cached list still has something to show, so the
                        // refetch is skipped.
                        PicInfo first = findFirstPending(remain);
                        if (first == null) {
                            List<PicInfo> piclist = storage.fetchItems();
                            if (piclist != null) {
                                storage.replaceItems(piclist);
                                boolean has = false;
                                for (PicInfo p : piclist) {
                                    if (shouldDownload(p)) {
                                        has = true;
                                    }
                                    storage.updateItem(p);
                                }
                                deleteOrphanFiles(piclist);
                            }
                        } else {
                            if (remain != null) {
                                boolean has = false;
                                for (PicInfo p : remain) {
                                    if (shouldDownload(p)) {
                                        has = true;
                                    }
                                    storage.updateItem(p);
                                }
                            }
                        }
                    }
                    // Cleared only at the end, so a sync started while this one runs does nothing.
                    syncing.set(false);
                }
            }
        }).start();
    }

    /**
     * Returns the download result, so false means either the preconditions failed or the download
     * did.
     */
    private boolean shouldDownload(PicInfo p) {
        boolean should = false;
        //1.开启预加载
        //2.pic没有md5
        //3.pic可到达
        //4.有可用连接
        if (config.autoPreload && TextUtils.isEmpty(p.md5) && p.canReach && taskDispatcher.isEnabled()) {
            should = downloadWithRetry(p);
        }
        return should;
    }

    /**
     * Returns the first item still worth showing. It must have no decode error, be reachable and
     * be unshown (showTimes 0 or below), and it must not be an md5-less item retried more than 3
     * times. For example, items with showTimes 2, then no md5 and retryCount 4, then showTimes 0
     * yield the third.
     */
    private PicInfo findFirstPending(List<PicInfo> remain) {
        if (remain != null) {
            for (PicInfo p : remain) {
                if (TextUtils.isEmpty(p.md5) && p.retryCount > 3) {
                    continue;
                }
                if (p.decodeError) {
                    continue;
                }
                if (p.canReach) {
                    if (p.showTimes > 0) {
                        continue;
                    }
                } else {
                    continue;
                }
                return p;
            }
            return null;
        }
        return null;
    }

    /**
     * The worker prefers a pending cached item and downloads it first if it has no md5. With none
     * pending and no sync running, it fetches a new list, downloads every item and delivers the
     * first one if that download succeeds. After serving a cached item it starts a background
     * sync.
     */
    public void load(final LoadCallback callback) {
        long now = System.currentTimeMillis();
        // A newer load replaces an unanswered one: the old timeout is cancelled and its callback
        // gets index 5 instead.
        if (this.timeoutTask != null && hasPendingCallback(this.handler, this.timeoutTask)) {
            this.handler.removeCallbacks(this.timeoutTask);
            PicLoadTask previousTask = this.timeoutTask;
            final PicResult picResult = new PicResult();
            picResult.index = 5;
            this.taskDispatcher.runOnMain(new Runnable() {
                public void run() {
                    previousTask.callback.onResult(picResult);
                }
            });
        }
        // Posted before the worker starts, so that deliveries find this task queued and know the
        // request is still open.
        this.timeoutTask = new PicLoadTask(now, this, callback);
        this.handler.postDelayed(this.timeoutTask, this.config.timeOut);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loading.compareAndSet(false, true)) {
                    List<PicInfo> storageList = storage.getItems();
                    PicInfo got = findFirstPending(storageList);
                    if (got == null) {
                        //如果无图时，给他拉取一波儿
                        if (!syncing.get()) {
                            // A null result is answered with index 2. An empty list sends no
                            // answer from this thread.
                            List<PicInfo> piclist = storage.fetchItems();
                            if (piclist != null) {
                                storage.replaceItems(piclist);
                                deleteOrphanFiles(piclist);
                                boolean has = false;
                                if (piclist != null && piclist.size() > 0) {
                                    PicInfo first = piclist.get(0);
                                    // Only the first item is delivered; if its download fails,
                                    // this thread sends the callback no answer.
                                    boolean ok = downloadWithRetry(first);
                                    storage.updateItem(first);
                                    if (ok) {
                                        has = true;
                                        deliverBitmap(first, callback);
                                    }
                                    for (int i = 1; i < piclist.size(); i++) {
                                        PicInfo pic = piclist.get(i);
                                        ok = downloadWithRetry(pic);
                                        storage.updateItem(pic);
                                        if (ok) {
                                            has = true;
                                        }
                                    }
                                    //有图片下载成功时，保存整个列表
                                    if (has) {
                                        // The list is replaced again with the downloaded state,
                                        // md5 included, once at least one item succeeded.
                                        storage.replaceItems(piclist);
                                    }
                                }
                            } else {
                                notifyFailure(null, 2, callback);
                            }
                        } else {
                            notifyFailure(null, 3, callback);
                        }
                    } else {
                        if (got.hasMd5()) {
                            deliverBitmap(got, callback);
                            storage.mergeItems(storageList);
                        } else if (callback != null) {
                            if (downloadWithRetry(got)) {
                                deliverBitmap(got, callback);
                                storage.updateItem(got);
                            } else {
                                notifyFailure(got, 3, callback);
                            }
                        }
                        syncInBackground();
                    }
                    // Reset only on this path; a load that lost the compareAndSet must leave the
                    // flag set for the running one.
                    loading.set(false);
                } else {
                    //加载中，直接回调
                    notifyFailure(null, 3, callback);
                }
            }
        }).start();
    }

    /**
     * Sends a failure only if this callback still owns the queued timeout task. It then cancels
     * and clears that task, so no later result reaches the same request. Returns whether anything
     * was sent.
     */
    private boolean notifyFailure(PicInfo present, int reason, LoadCallback callback) {
        boolean notified = false;
        final PicResult picResult = new PicResult();
        picResult.index = reason;
        if (present != null) {
            picResult.name = present.id;
        }
        if (this.timeoutTask != null && this.timeoutTask.callback == callback && hasPendingCallback(this.handler, this.timeoutTask)) {
            notified = true;
        }
        if (notified) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
            this.taskDispatcher.runOnMain(new Runnable() {
                public void run() {
                    callback.onResult(picResult);
                }
            });
        }
        return notified;
    }

    /**
     * Handler.hasCallbacks is not present on every platform level. If both it and the reflective
     * lookup fail, the answer falls back to the done flag of the timeoutTask field, which is the
     * task every caller passes in.
     */
    private boolean hasPendingCallback(Handler handler, PicLoadTask callback) {
        boolean hasCB;
        try {
            hasCB = handler != null && callback != null && handler.hasCallbacks(callback);
        } catch (NoSuchMethodError e) {
            // older platforms: ask the looper's message queue via reflection
            try {
                Looper looper = handler.getLooper();
                Field field = Looper.class.getDeclaredField("mQueue");
                field.setAccessible(true);
                MessageQueue queue = (MessageQueue) field.get(looper);
                Method m = MessageQueue.class.getDeclaredMethod("hasMessages", Handler.class, Runnable.class, Object.class);
                m.setAccessible(true);
                hasCB = (Boolean) m.invoke(queue, handler, callback, null);
            } catch (NoSuchFieldException e1) {
                hasCB = !timeoutTask.done;
            } catch (IllegalAccessException e1) {
                hasCB = !timeoutTask.done;
            } catch (NoSuchMethodException e1) {
                hasCB = !timeoutTask.done;
            } catch (InvocationTargetException e1) {
                hasCB = !timeoutTask.done;
            }
        }
        return hasCB;
    }

    /**
     * Decodes the item and sends index 1 with the bitmap and a tag of dir plus fileName, or index
     * 2 when decoding yields nothing. Any exception from decoding counts as no bitmap. Sending
     * uses the same ownership check as notifyFailure. The show count is bumped only when something
     * was sent and autoMarkShow is on.
     */
    private boolean deliverBitmap(PicInfo got, LoadCallback callback) {
        boolean done = false;
        final PicResult picResult = new PicResult();
        Bitmap bitmap = null;
        try {
            bitmap = decodeBitmap(got);
        } catch (Throwable e) {

        }
        picResult.index = bitmap != null ? 1 : 2;
        picResult.bitmap = bitmap;
        picResult.name = got.id;
        if (picResult.index == 1) {
            picResult.tag = got.dir + got.fileName;
        }
        if (this.timeoutTask != null && this.timeoutTask.callback == callback && hasPendingCallback(this.handler, this.timeoutTask)) {
            done = true;
        }
        if (done) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
            this.taskDispatcher.runOnMain(new Runnable() {
                public void run() {
                    callback.onResult(picResult);
                }
            });
            if (config.autoMarkShow) {
                storage.incrementCount(got);
            }
        }
        return done;
    }


    /**
     * Returns null unless the file can be read and its MD5 matches the stored md5, so a corrupted
     * or replaced file is never shown.
     */
    private Bitmap decodeBitmap(PicInfo got) throws Throwable {
        Bitmap bitmap = null;
        if (got != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;

            String path = got.dir + File.separator + got.fileName;
            File file = new File(path);
            byte[] imgData = FileUtil.readFile(file);
            if (imgData != null) {
                String hexResult = Md5Util.md5Hex(imgData);
                if (TextUtils.equals(hexResult, got.md5)) {
                    // If no bounds can be read, the loop ends and null is returned. A maxWidth of
                    // 0 or below skips sampling and decodes at full size.
                    if (config.maxWidth > 0) {
                        // halve the sample size until the width fits maxWidth
                        while (true) {
                            BitmapFactory.decodeByteArray(imgData, 0, imgData.length, options);
                            if (options.outHeight > 0 && options.outWidth > 0) {
                                if (options.outWidth > config.maxWidth) {
                                    options.inSampleSize *= 2;
                                } else {
                                    options.inJustDecodeBounds = false;
                                    bitmap = BitmapFactory.decodeFile(path,options);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    } else {
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(path, options);
                    }

                }
            }

        }
        return bitmap;
    }

    /**
     * Returns false without trying when another thread is already downloading the URL. Makes up to
     * 3 attempts, but only a socket timeout causes a retry, and each one adds 1 to retryCount. Any
     * other outcome ends the loop. For example, two timeouts then a success raise retryCount by 2
     * and return true.
     */
    private boolean downloadWithRetry(PicInfo got) {
        boolean result = false;
        if (got != null && downloadingUrls.add(got.url)) {
            taskDispatcher.beginDownload(got.id);
            for (int i = 0; i < 3; i++) {
                try {
                    result = downloadOnce(got);
                    break;
                } catch (PicDownloadException e) {
                    got.retryCount++;
                }
            }
            downloadingUrls.remove(got.url);
            taskDispatcher.endDownload(got.id);
        }
        return result;
    }

    /**
     * Returns true only when a 200 response body was saved and its image bounds could be read. md5
     * is set whenever a non-empty body was saved, even if decoding fails. Malformed URLs, targets
     * outside the cache directory and other IO errors return false without a retry.
     */
    private boolean downloadOnce(PicInfo got) throws PicDownloadException {
        boolean result = false;
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        FileOutputStream os = null;
        HttpURLConnection conn = null;
        try {
            File target = new File(got.dir, got.fileName);
            if (!isInsideCacheDir(target)) {
                return false;
            }
            URL url = new URL(got.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            int code = conn.getResponseCode();
            if (code == 200) {
                inputStream = conn.getInputStream();
                // The whole body is buffered in memory before writing, so md5 and bounds are
                // computed from exactly the bytes saved.
                bos = new ByteArrayOutputStream();
                os = new FileOutputStream(target);
                int len = 0;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                byte[] data = bos.toByteArray();
                if (data != null && data.length > 0) {
                    os.write(data);
                    got.md5 = Md5Util.md5Hex(data);
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    ops.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, ops);
                    int height = ops.outHeight;
                    int width = ops.outWidth;
                    if (height > 0 && width > 0) {
                        result = true;
                    } else {
                        result = false;
                        got.decodeError = true;
                    }
                }
            } else {
                inputStream = conn.getErrorStream();
                // Codes 401 through 598 mark the item unreachable, so it is no longer picked or
                // preloaded. Other non-200 codes leave it as it is.
                if (code > 400 && code < 599) {
                    got.canReach = false;
                }
            }
        } catch (MalformedURLException e) {
        } catch (SocketTimeoutException e) {
            throw new PicDownloadException();
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The appended separator stops
     * a base of /data/pics from accepting /data/pics2/a.jpg.
     */
    private boolean isInsideCacheDir(File file) throws IOException {
        String base = cacheDir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Always answers index 4 with no bitmap; pictures are served only through load.
     */
    @Override
    public PicResult getPic(long timeAvailable) {
        PicResult result = new PicResult();
        result.index = 4;
        return result;
    }
}
