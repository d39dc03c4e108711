/*
 * Downloads sticker zip packages in the background, keeping a download queue and per-item statuses
 * in two stores. The static helpers send intents with an action code: 0 queues an item, 1 cancels
 * it, 2 resets and queues it again, and 3 only starts the worker. onStartCommand applies these to
 * the stores on the main thread and then hands the intent to IntentService, whose worker runs
 * onHandleIntent. The worker drains the queue one item at a time: download, unzip, delete the zip
 * and remove the queue entry. It sets status 2 while downloading, 3 once downloaded and 4 when
 * done, and on failure it resets the item.
 */
package com.qihoo.mm.camera.download.dysticker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.adv.util.FileChecker;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.download.dysticker.db.DownloadItemStore;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerItemStore;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.download.item.DownloadItem;
import com.qihoo.mm.camera.utils.ZipUtils;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadStickerService extends IntentService {

    /**
     * Set true when the worker starts and false in onDestroy; the copy loop in writeToFile stops
     * reading once it turns false.
     */
    public volatile boolean running = false;
    private Context context;

    public DownloadStickerService() {
        super("DownloadStickerService");
    }

    /**
     * Action 2: onStartCommand resets the item's download state first, so even an item that was
     * already downloaded or failed is queued again.
     */
    public static void startDownload(String itemId) {
        Context c = AppContextHolder.getContext();
        Intent i = new Intent(c, DownloadStickerService.class);
        i.putExtra("download_id", itemId);

        i.putExtra("download_action", 2);
        i.putExtra("download_type", 0);
        c.startService(i);
    }


    /**
     * Action 3 skips every store update; it only makes IntentService run the worker over whatever
     * is already queued.
     */
    public static void startQueue() {
        Context c = AppContextHolder.getContext();
        Intent i = new Intent(c, DownloadStickerService.class);
        i.putExtra("download_action", 3);
        i.putExtra("download_type", 0);
        c.startService(i);
    }

    public static void queueDownload(String itemId) {
        Context c = AppContextHolder.getContext();
        Intent i = new Intent(c, DownloadStickerService.class);
        i.putExtra("download_id", itemId);
        i.putExtra("download_action", 0);
        i.putExtra("download_type", 0);

        c.startService(i);
    }

    /**
     * Removing the queue entry also stops a download of this item that is in progress, because
     * writeToFile checks for the entry at each progress step and throws when it is gone.
     */
    public static void cancelDownload(String itemId) {
        Context c = AppContextHolder.getContext();
        Intent i = new Intent(c, DownloadStickerService.class);
        i.putExtra("download_id", itemId);

        i.putExtra("download_action", 1);
        i.putExtra("download_type", 0);
        c.startService(i);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
        }
        return null;
    }

    /**
     * Each intent runs this once on the worker thread, looping until the queue yields no usable
     * item or the network is down. Items left in the queue at that point stay there for the next
     * run.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        DynStickerItem item = pollNextItem();
        running = true;
        while (isReadyToDownload(item)) {
            try {
                DynStickerItemStore.updateStatus(item.id, 2);
                onDownloadBegin(item.id);
                downloadItem(item);
                // Status 3 marks a finished download; if the unzip or cleanup after it fails, the
                // catch resets the item.
                DynStickerItemStore.updateStatus(item.id, 3);


                if (!unzipFile(item.getLocalPath(), item.getZipPath())) {
                    throw new StickerException("upzip fail Execetion");
                }

                // The zip is deleted only after a successful unzip, because only the extracted
                // files are kept.
                FileUtils.deleteFile(item.getLocalPath());

                // Fails when the entry was cancelled during the steps above; the item is then
                // reset rather than marked complete.
                if (!DownloadItemStore.deleteItem(item.id)) {
                    throw new StickerException(
                            "delete download id=" + item.id + "  fail Execetion");
                }
                DynStickerItemStore.updateStatus(item.id, 4);
                onComplete(item.id);
            } catch (StickerException e) {
                DownloadItemStore.deleteItem(item.id);
                DynStickerItemStore.resetDownload(item.id);
                onError(item.id, e.getLocalizedMessage());
            }
            // The finished or failed item's queue entry has already been deleted, so the next poll
            // returns a different entry.
            item = pollNextItem();
        }
    }

    private void onQueued(String itemId) {
    }

    private void onDownloadBegin(String itemId) {
    }

    private void onComplete(String itemId) {

    }

    private void onError(String itemId, String msg) {

    }


    /**
     * The network is checked before every item, so the loop stops as soon as the device goes
     * offline.
     */
    private boolean isReadyToDownload(DynStickerItem item) {
        return (item != null && !TextUtils.isEmpty(item.id)) && (LocaleChecker.isNetworkAvailable(context));
    }

    /**
     * Looks only at the latest queue entry; an entry of another type, or one whose sticker is not
     * in the store, gives null and ends the worker loop.
     */
    private DynStickerItem pollNextItem() {
        DownloadItem di = DownloadItemStore.findLatestItem();
        return di != null && "fu_dyn_sticker_item".equals(di.type)
                ? DynStickerItemStore.findItem(di.itemId) : null;
    }

    private void initContext() {
        context = getApplicationContext();
    }

    /**
     * Runs on the main thread before the intent reaches the worker. A missing action is read as 0
     * (queue), and only type 0 (stickers) is handled. Calling super is what enqueues the intent
     * for onHandleIntent, whatever the action was.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String itemId = intent.getStringExtra("download_id");
            int actionId = intent.getIntExtra("download_action", 0);
            int type = intent.getIntExtra("download_type", 0);

            DownloadItemStore.findItem(itemId);
            if (type == 0 && actionId != 3) {
                DynStickerItem dsi = DynStickerItemStore.findItem(itemId);
                if (dsi != null) {
                    if (actionId == 1) {
                        cancelItem(dsi);
                    } else if (actionId == 2) {
                        // The item is read again after the reset so that startItem sees its new
                        // status and not the stale copy.
                        DynStickerItemStore.resetDownload(dsi.id);
                        dsi = DynStickerItemStore.findItem(itemId);
                        if (dsi != null) {
                            startItem(dsi);
                        }
                    } else {
                        startItem(dsi);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only an item in status 0 is queued. It is moved to status 1, and the queue entry is saved
     * only if that status update succeeded. Items in any other status are left as they are.
     */
    private void startItem(DynStickerItem item) {
        if (item != null) {
            if (item.downloadStatus == 0) {
                if (DynStickerItemStore.updateStatus(item.id, 1)) {
                    DownloadItemStore
                            .saveItem(item.id, "fu_dyn_sticker_item");
                    onQueued(item.id);
                }
            } else if (item.downloadStatus == 1
                || item.downloadStatus == 2
                || item.downloadStatus == 3
                || item.downloadStatus == 5) {
            } else if (item.downloadStatus == 4) {
            }
        }
    }

    /**
     * Deletes the queue entry and resets the item's download state in the store.
     */
    private void cancelItem(DynStickerItem item) {
        if (item != null) {
            DownloadItemStore.deleteItem(item.id);
            DynStickerItemStore.resetDownload(item.id);
        }
    }

    /**
     * Runs the request synchronously on the calling worker thread. It returns the body stream for
     * a 2xx response, and the caller must close that stream. Any other response is closed and
     * gives null.
     */
    private InputStream openDownloadStream(String downloadUrl, long size) throws Exception {
        InputStream ret = null;
        Request request = new Request.Builder().url(downloadUrl).build();
        Response response =
                HttpClient.getInstance().getOkHttpClient().newCall(request).execute();

        if (response != null && response.isSuccessful()) {
            ResponseBody body = response.body();
            long length = body.contentLength();
            ret = body.byteStream();
        } else if (response != null) {
            response.close();
        }
        return ret;
    }

    /**
     * Creates the directory if needed and replaces any old file, then copies in 1 KB chunks.
     * Progress is checked only when it moves up a tenth, and only then is the queue entry checked
     * and the downloaded size stored. Example: with a size of 100,000, the first chunk gives step
     * 0 (above the starting -1) and is recorded, and the next record comes at 10,240 bytes, step
     * 1.
     */
    private File writeToFile(String itemId, long size, String fileRoot, String fileName,
            InputStream is) throws IOException, StickerException {
        File file = null;
        OutputStream output = null;
        long sum = 0;
        int mod = -1;
        try {
            File f = new File(fileRoot);
            if (!f.exists() && !f.isDirectory()) {
                f.mkdirs();
            }
            file = new File(fileRoot + File.separator + fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
            file.createNewFile();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1 && running) {
                output.write(buffer, 0, len);
                sum += len;
                int newMod = calcProgress(size, sum);
                if (newMod > mod) {
                    if (!DownloadItemStore.hasItem(itemId)) {
                        output.flush();
                        throw new StickerException(
                                "download id=" + itemId + " is not exist exception");
                    }
                    DynStickerItemStore.updateDownloadSize(itemId, sum);
                    mod = newMod;
                }
            }
            output.flush();
        } finally {
            if (output != null) {
                output.close();
            }
        }
        return file;
    }


    // progress in steps of a tenth of the total size
    private int calcProgress(long totalBytes, long newBytes) {
        return (int) ((newBytes / (float) (totalBytes)) * 10);
    }

    /**
     * The zipName field is used as the download URL. Any failure, including a StickerException
     * thrown inside, is rewrapped as a StickerException with the same message. A failure to close
     * the stream also ends up as a StickerException.
     */
    private void downloadItem(DynStickerItem dsi) throws StickerException {

        InputStream is = null;
        try {
            String downloadUrl = dsi.zipName;
            String id = dsi.id;
            long size = dsi.zipSize;
            is = openDownloadStream(downloadUrl, dsi.zipSize);
            if (is == null) {
                throw new StickerException("get inputstream Exeception");
            }

            File file = writeToFile(id, size, dsi.getCacheRoot(), dsi.getFileName(), is);
            if (file == null) {

                throw new StickerException("write stream to sd card Exeception");
            }

        } catch (Exception e) {
            throw new StickerException(e.getLocalizedMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new StickerException(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * toFile is the zip to read and root the folder to extract into. It returns false if the
     * folder cannot be ensured or the extraction throws an IOException.
     */
    private boolean unzipFile(String toFile, String root) {
        if (FileChecker.ensureDir(root)) {
            try {
                ZipUtils.unzip(toFile, root);
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag after destruction makes any copy loop still running stop at its next
        // read.
        running = false;
    }

    /**
     * The only exception type the worker loop catches and turns into a reset of the item.
     */
    static class StickerException extends Exception {
        public StickerException(String msg) {
            super(msg);
        }
    }

}
