/*
 * An IntentService that downloads face-swap zip packages one at a time, unzips them and records
 * each item's status through FaceSwapItemDao. Callers use queueDownload or cancelDownload, which
 * send an intent carrying the item id and an action code. onStartCommand runs on the main thread
 * and either queues the item (status 1 plus a DownloadItemDao record) or discards it, before the
 * intent reaches onHandleIntent on the worker thread. onHandleIntent then drains the
 * DownloadItemDao records through download, unzip and cleanup, holding the lock for each task.
 * Cancel-time deletion takes the same lock on its own thread, so it never overlaps a running task.
 */
package com.qihoo.mm.camera.download.faceswap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.adv.util.FileChecker;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.db.DownloadItemDao;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapItemDao;
import com.qihoo.mm.camera.download.item.DownloadItem;
import com.qihoo.mm.camera.api.http.HttpClient;
import com.qihoo.mm.camera.utils.ZipUtils;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadFaceSwapService extends IntentService {
    private Context context;

    /**
     * Cleared by onDestroy; the copy loop in writeStreamToFile exits once it is false.
     */
    public volatile boolean running = false;

    /**
     * Held for the whole of each task in onHandleIntent and by every deletion thread, so an unzip
     * directory is never deleted while a task is writing.
     */
    private Lock lock = new ReentrantLock();//锁

    /**
     * Unzip directories of cancelled items still waiting for deletion. Queuing an item again
     * removes its directory, so a late delete thread leaves it alone.
     */
    private final Set<String> pendingDeletes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public DownloadFaceSwapService() {
        super("DownloadFaceSwapService");
    }



    /**
     * Action code 0 reaches the start branch of onStartCommand; downloadId is looked up as a
     * FaceSwapItem id.
     */
    public static void queueDownload(String downloadId) {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, DownloadFaceSwapService.class);
        intent.putExtra("download_id", downloadId);
        intent.putExtra("download_action", 0);
        context.startService(intent);
    }
    /**
     * Action code 1 makes onStartCommand call discardTask for the item.
     */
    public static void cancelDownload(String downloadId) {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, DownloadFaceSwapService.class);
        intent.putExtra("download_id", downloadId);
        intent.putExtra("download_action", 1);
        context.startService(intent);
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

    @Override
    protected void onHandleIntent(Intent intent) {
        // 获取下一个任务
        FaceSwapItem task = getNextTask();
        // Must be true before writeStreamToFile runs, because that method's read loop stops as
        // soon as the flag is false.
        running = true;
        // 循环获取下一个任务，直到没有任务
        while (isTaskValid(task)) {
            // 加锁
            lock.lock();
            // Status progresses per task: 2 while downloading, 3 once the zip is on disk, 4 after
            // unzip and removal of the queue record. Any DownloadException instead deletes the
            // queue record and calls resetDownload before the next getNextTask call.
            try {
                // 更新状态
                FaceSwapItemDao.updateStatus(task.id, 2);
                // 通知开始下载
                onDownloadStart(task.id);
                // 下载指定的下载项
                downloadFile(task);
                // 更新状态
                FaceSwapItemDao.updateStatus(task.id, 3);
                // 解压压缩包到指定的位置
                boolean unzipStatus = unzipFile(task.getCacheDir() + File.separator + task.getFileName(), task.getUnzipDir());
                // A failed unzip goes to the catch block, which resets the item rather than
                // marking it done.
                if (!unzipStatus) throw new DownloadException("upzip fail Execetion");
                // 删除下载的 zip 文件
                FileUtils.deleteFile(task.getCacheDir() + File.separator + task.getFileName());
                // 删除下载项记录
                boolean deleteStatus = DownloadItemDao.deleteItem(task.id);
                // The queue record must be gone before status 4 is written; if deleteItem reports
                // failure, the item is reset instead.
                if (!deleteStatus) throw new DownloadException("delete download id=" + task.id + "  fail Execetion");
                // 更新状态
                FaceSwapItemDao.updateStatus(task.id, 4);
                // 通知下载成功
                this.onDownloadSuccess(task.id);
            } catch (DownloadException e) {
                // 异常后删除下载记录
                DownloadItemDao.deleteItem(task.id);
                // 重置下载状态
                FaceSwapItemDao.resetDownload(task.id);
                // 通知下载失败
                onDownloadFailed(task.id, e.getLocalizedMessage());
            } finally {
                // 任务完成以后释放锁
                this.lock.unlock();
            }
            // 获取下一个任务
            task = getNextTask();
        }
    }


    private void onDownloadStart(String downloadId) {
    }

    private void onTaskQueued(String downloadId) {

    }

    private void onDownloadSuccess(String downloadId) {

    }

    private void onDownloadFailed(String downloadId, String msg) {

    }

    /**
     * 是否有可用的任务（同时需要网络可用）
     * @param item 当前的下载项
     * @return 是否有可用的任务
     */
    private boolean isTaskValid(FaceSwapItem item) {
        // Loss of network ends the loop, and any records still queued stay in DownloadItemDao for
        // a later intent.
        return item != null && !TextUtils.isEmpty(item.id) && LocaleChecker.isNetworkAvailable(context);
    }

    /**
     * 获取下一个下载任务
     * @return 下一个下载任务
     */
    private FaceSwapItem getNextTask() {
        // 获取最新的下载工作
        DownloadItem item = DownloadItemDao.getLatestItem();
        // Only the single record returned by getLatestItem is examined; a record of any other type
        // yields null, which ends the loop in onHandleIntent.
        FaceSwapItem faceSwapItem = null;
        // 如果下载任务不为空，并且类型为 "face_swap_item",就可以执行
        if (item != null && "face_swap_item".equals(item.type)) {
            // 获取下载项
            faceSwapItem = FaceSwapItemDao.getItem(item.itemId);
        }
        return faceSwapItem;
    }

    /**
     * 初始化 Context 上下文
     */
    private void initContext() {
        this.context = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before super.onStartCommand hands the intent to the worker, so
        // status changes made here are in place when onHandleIntent looks for work.
        if (intent != null){
            String downloadId = intent.getStringExtra("download_id");
            // A missing action extra defaults to 0, which is the start branch.
            int action = intent.getIntExtra("download_action", 0);

            DownloadItemDao.getItem(downloadId);

            // 1：取消，2：重新下载，3：不处理，其他：开始下载
            if (action != 3) {
                FaceSwapItem item = FaceSwapItemDao.getItem(downloadId);
                if (item != null) {
                    // Action 2 resets the item first and then rereads it, so startTask sees the
                    // status after the reset.
                    if (action == 1) {
                        this.discardTask(item);
                    } else if (action == 2) {
                        FaceSwapItemDao.resetDownload(item.id);
                        item = FaceSwapItemDao.getItem(downloadId);
                        if (item != null) {
                            this.startTask(item);
                        }
                    } else {
                        this.startTask(item);
                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startTask(FaceSwapItem item) {
        if (item != null){
            // Only items with status 0 are queued; every other status leaves the item untouched,
            // so a repeated queueDownload adds no second record.
            if (item.downloadStatus == 0){
                if (FaceSwapItemDao.updateStatus(item.id, 1)) {
                    // Runs only after the status update succeeds and before the record is saved. A
                    // delete thread left over from an earlier cancel therefore finds the path
                    // absent, and the worker never picks up an item whose directory is still
                    // marked for deletion.
                    pendingDeletes.remove(item.getUnzipDir());
                    DownloadItemDao.saveItem(item.id, "face_swap_item");
                    this.onTaskQueued(item.id);
                }
            }else if (item.downloadStatus == 1) {

            } else if (item.downloadStatus == 2) {

            } else if (item.downloadStatus == 3) {

            } else if (item.downloadStatus == 5) {

            }else if (item.downloadStatus == 4) {

            }
        }
    }

    /**
     * Deleting the queue record first makes the existence check in writeStreamToFile fail at its
     * next progress step, which aborts an in-flight download. The files are removed later by a
     * thread that waits for the lock.
     */
    private void discardTask(FaceSwapItem item) {
        if (item != null){
            DownloadItemDao.deleteItem(item.id);
            FaceSwapItemDao.resetDownload(item.id);
            final String path = item.getUnzipDir();
            deleteDirAsync(path);
        }
    }

    private void deleteDirAsync(final String path){
        // The path is added before the thread starts, so a startTask arriving in between can still
        // cancel this deletion.
        pendingDeletes.add(path);
        new Thread(){
            @Override
            public void run() {
                lock.lock();
                try {
                    // remove returns false if startTask queued the item again meanwhile, and the
                    // directory is then kept.
                    if (pendingDeletes.remove(path)) {
                        FileUtils.deleteRecursively(path);
                    }
                }finally {
                    lock.unlock();
                }

            }
        }.start();
    }

    /**
     * Returns the response body stream for a successful response and null otherwise; on success
     * the stream stays open and downloadFile closes it.
     */
    private InputStream openDownloadStream(String url, long expectedFileSize) throws Exception{
        InputStream in = null;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // The call is synchronous and blocks the worker thread; network errors propagate to
        // downloadFile as exceptions.
        Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute();
        if (response!=null && response.isSuccessful()){
            ResponseBody body = response.body();
            long contentLength = body.contentLength();
            in = body.byteStream();
        } else if (response != null) {
            response.close();
        }

        return in;
    }

    /**
     * Replaces any existing file at cacheDir/cachePath and copies input into it in 1 KB chunks.
     * Progress is recomputed after each chunk. Only when the integer progress rises does the
     * method check the queue record and persist the bytes written, so this database work happens
     * at most 21 times while total stays within fileSize.
     */
    private File writeStreamToFile(String downloadId, long fileSize, String cacheDir, String cachePath, InputStream input) throws IOException, DownloadException {
        File file = null;
        long total = 0L;
        OutputStream output = null;

        try {
            File dir = new File(cacheDir);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
            file = new File(cacheDir + File.separator + cachePath);
            if (file != null && file.exists()) {
                file.delete();
            }
            int resumeProgress = -1;
            file.createNewFile();
            output = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // Ends at end of stream or once running turns false.
            while (!((bytesRead = input.read(buffer)) == -1 || !running)) {
                output.write(buffer, 0, bytesRead);
                total += bytesRead;
                int progress = computeProgress(fileSize, total);
                if (progress > resumeProgress) {
                    resumeProgress = progress;
                    // A missing queue record means the item was discarded; throwing here stops the
                    // copy, and onHandleIntent then resets the item.
                    boolean exist = DownloadItemDao.existsItem(downloadId);
                    if (exist) {
                        FaceSwapItemDao.updateDownloadSize(downloadId, total);
                    } else {
                        output.flush();
                        throw new DownloadException("download id=" + downloadId + " is not exist exception");
                    }
                }
            }
            // 刷新输出流
            output.flush();
        } finally {
            if (output != null) {
                output.close();
            }
        }
        return file;
    }
    /**
     * Maps bytes written onto the range 0..20; for example, length 1000 and total 350 give 0.35 ×
     * 20 = 7.
     */
    private int computeProgress(long length, long total) {
        final int resumProgressStart = 0;
        final int resumProgressEnd = 20;
        float progress = (float) total / (float) length;
        return (int) (progress * (resumProgressEnd - resumProgressStart));
    }

    /**
     * Any failure, including IOExceptions and DownloadExceptions from the helpers, is rewrapped as
     * a DownloadException carrying the original message, which onHandleIntent catches.
     */
    private void downloadFile(FaceSwapItem item) throws DownloadException {
        InputStream input = null;
        try {
            // 获取 url
            String url = item.zip;
            String downloadId = item.id;
            long fileSize = item.zipSize;
            // 打开下载流
            input = this.openDownloadStream(url, item.zipSize);
            if (input == null) {
                throw new DownloadException("get inputstream Exeception");
            }
            // 写入 sd 卡
            File file = this.writeStreamToFile(downloadId, fileSize, item.getCacheDir(), item.getFileName(), input);

            if (file == null) {
                throw new DownloadException("write stream to sd card Exeception");
            }
        }catch (Exception e){
            throw new DownloadException(e.getLocalizedMessage());
        } finally {
            // 关闭输入流
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    throw new DownloadException(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Returns false when the target directory cannot be ensured or unzip throws IOException; other
     * exceptions are not caught here.
     */
    private boolean unzipFile(String from, String to) {
        boolean unzipStatus = false;
        if (FileChecker.ensureDir(to)) {
            try {
                ZipUtils.unzip(from, to);
                unzipStatus = true;
            } catch (IOException e) {
                unzipStatus = false;
            }
        }

        return unzipStatus;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A copy loop that is still running stops at its next chunk once this flag is cleared.
        running = false;
    }

    /**
     * Checked exception that serves as the single failure signal for a task; catching it in
     * onHandleIntent triggers record deletion and reset.
     */
    static class DownloadException extends Exception {
        public DownloadException(String throwable) {
            super(throwable);
        }
    }
}
