/*
 * Runs FaceUnity face tracking on one still Bitmap at a time on a worker HandlerThread and reports
 * the landmarks through Listener. detect and dump take the object lock, set a volatile flag and
 * post a message. The worker handles messages in the order they were posted, running
 * detectInternal or dumpInternal. After dump the looper quits and the handler is dropped, so the
 * instance does no further work. Both callbacks run on the worker thread.
 */
package com.meldabex.fusdk.facedetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.faceunity.wrapper.faceunity;
import com.meldabex.fusdk.entity.FuFilter;
import com.meldabex.fusdk.util.FileHelper;

import java.nio.ByteBuffer;

public class FUFaceDetect {

    public static final String TAG = "FUFaceDetect";
    public static final boolean DEBUG = false;

    private static final int MSG_INIT = 0;
    private static final int MSG_DETECT_FACE = 1;
    private static final int MSG_DUMP = 2;

    private int faceBeautyItem = 0;

    private Handler mWorkerHandler;
    private HandlerThread mWorkerThread;
    private Context mContext;
    private Listener mListener;
    /**
     * True from a successful detect until detectInternal finishes; while it is true, detect
     * returns -1.
     */
    private volatile boolean isDetecting = false;
    /**
     * Set once by dump and never cleared; the render loop checks it so it can abandon a detection.
     */
    private volatile boolean shouldDump = false;

    /**
     * 构造方法
     *
     * @param context  后处理使用
     * @param listener 检测结果回调接口
     */
    public FUFaceDetect(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        mWorkerThread = new HandlerThread("Worker");
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT:
                        faceunity.fuCreateEGLContext();
                        break;
                    case MSG_DETECT_FACE:
                        // 实际处理逻辑
                        Bitmap bitmap = (Bitmap) msg.obj;
                        detectInternal(bitmap);
                        break;
                    case MSG_DUMP:
                        dumpInternal();
                        break;
                    default:
                        break;
                }
            }
        };
        shouldDump = false;
    }

    private void detectInternal(Bitmap bitmap) {
        faceunity.fuOnCameraChange();
        faceunity.fuCreateEGLContext();
        if (faceBeautyItem != 0) {
            faceunity.fuDestroyItem(faceBeautyItem);
        }
        FuFilter liveFilter = FuFilter.createNature();
        faceBeautyItem = faceunity.fuCreateItemFromPackage(FileHelper.readByteArray(mContext, liveFilter.getPathWithCategory()));
        byte[] buf = new byte[bitmap.getByteCount()];
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(buf));
        int isTracking = 0;
        int i = 0;
        byte[] targetFrame = new byte[bitmap.getByteCount()];
        // 尝试桢数
        while (i++ < 100 && isTracking == 0) {
            if (shouldDump) {
                faceunity.fuReleaseEGLContext();
                return;
            }
            // Each attempt starts from a fresh copy of the original pixels.
            System.arraycopy(buf, 0, targetFrame, 0, bitmap.getByteCount());
            faceunity.fuRenderToRgbaImage(targetFrame, bitmap.getWidth(), bitmap.getHeight(), i, new int[]{faceBeautyItem});
            isTracking = faceunity.fuIsTracking();
        }

        // The listener gets this array whether or not a face was tracked.
        float[] landmarks = new float[150];
        float score = faceunity.fuGetFaceInfo(0, "landmarks", landmarks);
        faceunity.fuReleaseEGLContext();
        // Cleared before the callback, so onResult may call detect again.
        synchronized (this) {
            isDetecting = false;
        }
        mListener.onResult(landmarks);
    }

    private void dumpInternal() {
        faceunity.fuDestroyAllItems();
        faceBeautyItem = 0;
        faceunity.fuOnDeviceLost();
        mListener.onDump();
        mWorkerThread.quit();
        mWorkerThread = null;
        mWorkerHandler = null;
    }

    /**
     * 执行检测
     * 错误码:
     * -1 已经正在检测, 等待结果
     *
     * @param bitmap 原图
     * @return 立即返回的结果
     */
    public int detect(Bitmap bitmap) {
        // The bitmap is read later on the worker thread, so it must stay valid until onResult; the
        // call itself returns at once.
        synchronized (this) {
            if (isDetecting) {
                return -1;
            }
            isDetecting = true;

            // 发送
            Message.obtain(mWorkerHandler, MSG_DETECT_FACE, bitmap).sendToTarget();
            return 0;
        }
    }

    /**
     * 销毁持久化资源
     */
    public int dump() {
        // Setting the flag before posting lets a running render loop stop before MSG_DUMP is
        // handled.
        synchronized (this) {
            if (shouldDump) {
                return -1;
            }
            shouldDump = true;

            Message.obtain(mWorkerHandler, MSG_DUMP).sendToTarget();

            return 0;
        }
    }

    /**
     * 具体结果回调接口
     */
    public interface Listener {
        /**
         * 识别完成
         */
        void onResult(float[] data);

        /**
         * 销毁完成
         */
        void onDump();
    }
}
