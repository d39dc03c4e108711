/*
 * Writes a bitmap to a file off the main thread and reports start, progress, error and success on
 * the main looper. save stores its arguments in fields, creates the main-thread Handler, and then
 * runs one job on the given executor or on a new thread. The job compresses the bitmap twice:
 * first into a byte counter to learn the total size, then into a file stream whose byte count is
 * scaled against that total. save must run before any notification, because post uses the handler
 * that save creates.
 */
package com.qihoo.mm.camera.collage.template.storage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * Bitmap保存类 Bitmap2File
 */
public class BitmapSaver {

    /**
     * The same bitmap is compressed twice per save, so it must stay unchanged and usable until the
     * job finishes.
     */
    private Bitmap bitmap;
    private SaveListener listener;
    private Handler handler;
    private String path;
    private Bitmap.CompressFormat format;
    private int quality;
    private Executor executor;

    public BitmapSaver(Bitmap bitmap, SaveListener listener, Executor executor) {
        this.bitmap = bitmap;
        this.listener = listener;
        this.executor = executor;
    }

    /**
     * 保存Bitmap文件
     *
     * @param format  {@link Bitmap.CompressFormat} 压缩格式
     * @param quality 压缩质量
     * @param path    存储路径
     */
    public void save(final Bitmap.CompressFormat format, final int quality, final String path) {

        this.path = path;
        this.quality = quality;
        this.format = format;
        // Every notify method posts through this handler, so listener callbacks run on the main
        // thread and may touch UI.
        handler = new Handler(Looper.getMainLooper());

        Runnable saveRunable = new Runnable() {
            // total keeps the byte count from the counting pass, and count keeps the number of
            // write calls seen in it. The file pass divides by total.
            int total = 0;
            int count;

            @Override
            public void run() {
                notifyStart();

                // first pass only counts the compressed size to scale the progress of the real write
                CountingStream countingStream = new CountingStream(new ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        total = progress;
                        count++;
                        // The first phase reports one point per write call, capped at 20, because
                        // the final size is not yet known.
                        notifyProgress(Math.min(20, count));
                    }
                });
                bitmap.compress(format, quality, countingStream);

                notifyProgress(20);

                File saveFile = new File(path);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                ProgressFileStream fileStream = null;
                try {
                    fileStream = new ProgressFileStream(saveFile, new ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            // Maps written bytes into the 20 to 99 band. With total 1000 and 500
                            // bytes written, 20 + 500*80/1000 gives 60. The cap at 99 keeps 100
                            // for the success report.
                            float fv = 20f + progress * 1f * 80f / total;
                            notifyProgress(Math.min(Math.round(fv), 99));
                        }
                    });
                    // A false result from compress is reported as an error. Exceptions, including
                    // failure to open the file, are caught below and passed to onError.
                    boolean success = bitmap.compress(format, quality, fileStream);
                    if (success) {
                        notifyProgress(100);
                        notifySuccess();
                    } else {
                        notifyError(new RuntimeException("compress return false"));
                    }
                } catch (Throwable e) {
                    notifyError(e);
                } finally {
                    // The stream is closed whatever the outcome, and a failing close is ignored so
                    // it does not replace the result already sent.
                    if (fileStream != null) {
                        try {
                            fileStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        };
        // Without an executor, each save starts its own thread.
        if (executor != null) {
            executor.execute(saveRunable);
        } else {
            new Thread(saveRunable).start();
        }
    }

    private void notifyStart() {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
    }

    private void notifySuccess() {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    private void notifyProgress(final int progress) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }
    }

    private void notifyError(final Throwable e) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * File stream that reports the running total of bytes passed through its three-argument write.
     */
    private static class ProgressFileStream extends FileOutputStream {

        private ProgressListener callback;

        int written = 0;

        /**
         * Creates a new file output stream to write to the specified file.
         *
         * @throws FileNotFoundException if the file exists but is a directory rather than
         *                               a regular file, does not exist but cannot be created,
         *                               or cannot be opened for any other reason
         */
        public ProgressFileStream(File file, ProgressListener callback) throws FileNotFoundException {
            super(file);
            this.callback = callback;
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            written += byteCount;
            if (callback != null) {
                callback.onProgress(written);
            }
        }

    }

    interface ProgressListener {
        void onProgress(int bytesWritten);
    }

    /**
     * Discards every byte and only counts them, which gives the compressed size without touching
     * storage. Its callback must be non-null because it is called without a check.
     */
    private static class CountingStream extends OutputStream {

        private ProgressListener callback;

        int written = 0;

        public CountingStream(ProgressListener callback) {
            this.callback = callback;
        }

        @Override
        public void write(byte[] buffer) throws IOException {

            written += buffer.length;
            callback.onProgress(written);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {

            written += count;
            callback.onProgress(written);
        }

        @Override
        public void write(int oneByte) throws IOException {

            written++;
            callback.onProgress(written);
        }


    }

    /**
     * Calls arrive on the main thread: onStart, then progress percents, then onError or onSuccess.
     */
    public interface SaveListener {
        void onStart();

        void onProgress(int percent);

        void onError(Throwable e);

        void onSuccess();
    }


}
