/*
 * Renders the camera preview through the FaceUnity native SDK on a GLSurfaceView, applying one
 * beauty/filter item and any number of sticker items, and can capture a still or record video of
 * the processed output. Camera data arrives on two paths: NV21 bytes through onPreviewFrame and
 * texture frames through onFrameAvailable. Both bump a shared counter and wake the GL thread under
 * mPrepareCameraDataLock. The GLRenderer waits for that data, then passes bytes and texture
 * together to fuDualInputToTexture with the current item handle array and draws the result. Native
 * items are built on a separate HandlerThread, which publishes new handle arrays through static
 * fields that the GL thread picks up on later frames. Pause tears down GL and native state so that
 * onSurfaceCreated can rebuild it.
 */
package com.meldabex.fusdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.faceunity.wrapper.faceunity;
import com.meldabex.fusdk.callback.CameraCallback;
import com.meldabex.fusdk.callback.CameraInformation;
import com.meldabex.fusdk.callback.VideoSaveCallback;
import com.meldabex.fusdk.egl.CameraClipFrameRect;
import com.meldabex.fusdk.egl.FullFrameRect;
import com.meldabex.fusdk.egl.LandmarksPoints;
import com.meldabex.fusdk.egl.Texture2dProgram;
import com.meldabex.fusdk.entity.FuDynamicSticker;
import com.meldabex.fusdk.entity.FuFilter;
import com.meldabex.fusdk.util.DeviceUtils;
import com.meldabex.fusdk.util.FileHelper;
import com.meldabex.fusdk.util.FrameSaver;
import com.meldabex.fusdk.util.GLUtil;
import com.meldabex.fusdk.video.VideoRecorder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own SurfaceTexture frame listener and Camera preview callback, so both camera paths
 * land in this object and feed the same counter and lock.
 */
@SuppressWarnings("deprecation")
public class FaceUnityGLSurfaceView extends GLSurfaceView implements
        SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback, IFaceUnityController {
    private static final String TAG = "FaceUnityGLSurfaceView";
    private static final boolean DEBUG = false;

    /**
     * Set from the camera callback in cameraOpened and read on both the GL thread and the item
     * thread; volatile so each sees the latest value. While null, the renderer uses the view size
     * and adds the non-front flag.
     */
    private static volatile CameraInformation cameraInfo;

    /**
     * Static, so it is shared by every instance of this view; set by putCameraCallback.
     */
    private static CameraCallback mCameraCallback;
    private GLRenderer mGlRenderer;
    private int mViewWidth, mViewHeight;

    /**
     * Display size from init, or the first surface size if that lookup failed or gave zero; caps
     * the capture size and the recorded video height.
     */
    private int mMaxHeight,mMaxWidth;

    /**
     * Counts camera events, with each preview byte callback and each texture frame adding one,
     * since the last reset; onDrawFrame waits until it reaches 2. Reset on resume and on camera
     * switch.
     */
    private int mCameraDataAlreadyCount = 0;

    private final boolean DRAW_RETURNED_TEXTURE = true;

    private HandlerThread mCreateItemThread;
    private Handler mCreateItemHandler;

    /**
     * Frame index passed to fuDualInputToTexture, incremented per processed frame and reset to 0
     * on pause and on camera switch.
     */
    private int mFrameId;

    /**
     * Guards the byte buffer, the event counter and the switching state, and is the monitor the GL
     * thread waits on for camera data.
     */
    private final Object mPrepareCameraDataLock = new Object();
    /**
     * Latest NV21 preview buffer; null while paused or right after a camera switch, which makes
     * onDrawFrame skip processing.
     */
    private volatile byte[] mCameraNV21Byte;

    private volatile boolean mIsInPause = false;

    /**
     * Set by cameraSwitched so the GL thread replaces the SurfaceTexture while it waits for frames
     * from the new camera.
     */
    private boolean mIsNeedSwitchCameraSurfaceTexture = true;

    /**
     * Set by capture on the caller's thread, then read and cleared on the GL thread.
     */
    private volatile boolean mShouldSaveImg = false;  //点击拍照

    private byte[] mFuImgNV21Bytes;

    /**
     * Static so the static CreateItemHandler can read it; shared across every instance of the
     * view.
     */
    private static FuFilter mFilter = FuFilter.createNature();

    /**
     * Sticker entries whose native handles the item thread builds; guarded by
     * CreateItemHandler.mUpdateItemDataLock.
     */
    private static List<FuDynamicSticker> mDynamicSickerList = new ArrayList<>();

    /**
     * Native handle of the beauty/filter item, 0 when none exists; it always occupies slot 0 of
     * the items array.
     */
    private static int mFaceBeautyItem = 0; //美颜和滤镜的句柄
    private static int mEffectItem = 0;     //面具的句柄

    /**
     * Handle array passed to the SDK each frame: slot 0 is the beauty item, and any later slots
     * are stickers. It starts as {0}, and mItemsArrayOld begins as the same array object, so
     * filling one fills the other until either is reassigned.
     */
    private static int[] mItemsArray = {mFaceBeautyItem};
    private static int[] mItemsArrayOld = mItemsArray;
    /**
     * When true, the next frame blanks the sticker slots and asks the item thread for a rebuild;
     * it starts true so stickers are built once frames flow.
     */
    private boolean mIsNeedEffectItem = true;

    /**
     * Set by replaceFilter so that the next frame asks the item thread to recreate the beauty
     * item.
     */
    private boolean mIsNeedBeautyItem = false;

    /**
     * Pushed to the beauty item on every processed frame, so the setters below only need to store
     * values.
     */
    private float mFaceBeautyBlurLevel = 6.0f;
    private float mFaceBeautyColorLevel = 0.2f;
    private float mFaceBeautyRedLevel = 0.5f;
    private float mFaceBeautyCheekThin = 1f;
    private float mFaceBeautyEnlargeEye = 0.5f;

    private OnFaceDetectListener mFaceDetectListener;
    private boolean mIsInAvatarMode;
    private boolean mIsNexus5x = false;

    /**
     * recordingEnabled is the requested state; recordStatus is the recorder state driven by
     * recordStuff: 1 idle, 2 recording, 3 still recording across a new GL context. It is 0 only
     * before the first surface is created.
     */
    private boolean recordingEnabled = false;
    /**
     * True from cameraSwitched until onDrawFrame has received two events from the new camera.
     */
    private boolean mIsSwitching = false;
    private VideoRecorder mVideoRecorder;
    private VideoSaveCallback videoSaveTask;
    private String mVideoPath;
    private int recordStatus = 0;
    /**
     * Passed to the recorder when recording starts.
     */
    private int videoFrameRate = 25; //帧率
    private float videoBpp = 0.3f; //每像素比特数


    public FaceUnityGLSurfaceView(Context context) {
        this(context, null);
    }

    public FaceUnityGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {

        // Any failure leaves both values at 0; onSurfaceChanged then falls back to the surface
        // size.
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            mMaxWidth = point.x;
            mMaxHeight = point.y;
        }catch (Exception e){
        }


        mIsNexus5x = DeviceUtils.isNexus5X();
        setEGLContextClientVersion(2);
        mGlRenderer = getGlRenderer(); //每次创建出来一个新的glSurfaceView，都会对应一个新的GLRenderer
        setRenderer(mGlRenderer);
        // onDrawFrame keeps the loop going in this mode by calling requestRender itself after each
        // frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY); //创建出的renderer的渲染模式为脏模式

        mCreateItemThread = new HandlerThread("CreateItemThread");
        mCreateItemThread.start();//启动独立的线程，用于创建美颜和贴纸道具
        // The handler is bound to that thread's looper, so item creation messages run there and
        // not on the GL thread.
        mCreateItemHandler = new CreateItemHandler(mCreateItemThread.getLooper(), getContext());

        mVideoRecorder = new VideoRecorder(getContext());

    }

    private GLRenderer getGlRenderer() {
        return new GLRenderer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The renderer must see two fresh camera events before it draws again.
        mCameraDataAlreadyCount = 0;
        mIsInPause = false;
        if (mVideoRecorder != null) {
            mVideoRecorder.onResume();
        }

    }

    @Override
    public void onPause() {
        if (mVideoRecorder != null) {
            mVideoRecorder.onPause();
        }
        // This only clears the request; the recorder is actually stopped by recordStuff on a later
        // rendered frame.
        if (recordingEnabled) {
            stopRecord();
        }

        mIsInPause = true;
        // Wakes a GL thread blocked in onDrawFrame's wait so that it sees mIsInPause and returns
        // instead of holding up the pause.
        synchronized (mPrepareCameraDataLock) {
            mPrepareCameraDataLock.notifyAll();
        }
        // Drops a pending sticker rebuild; stickers are rebuilt after resume because
        // mIsNeedEffectItem is set in the event below.
        mCreateItemHandler.removeMessages(1);
        // Native items and GL objects are torn down on the GL thread. The beauty item zeroed here
        // is recreated when onSurfaceCreated sends CREATE_BEAUTIFY_ITEM.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                mGlRenderer.notifyPause();
                Arrays.fill(mItemsArray,0);
                Arrays.fill(mItemsArrayOld,0);
                faceunity.fuDestroyAllItems();
                mFaceBeautyItem = 0;
                synchronized (CreateItemHandler.mUpdateItemDataLock) {
                    // Stickers stay in the list but lose their handles, so the next rebuild
                    // creates them without destroying handles that fuDestroyAllItems already
                    // freed.
                    for (FuDynamicSticker fdSticker : mDynamicSickerList) {
                        fdSticker.setItemGlIndex(0);
                    }
                }
                mIsNeedEffectItem = true;
                faceunity.fuOnDeviceLost();
                mFrameId = 0;
            }
        });
        super.onPause();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // quitSafely lets messages already due finish before the item thread stops.
        if (mCreateItemThread != null) {
            mCreateItemThread.quitSafely();
            mCreateItemThread = null;
        }
        if (mCreateItemHandler != null) {
            mCreateItemHandler.removeCallbacksAndMessages(null);
        }
        if (mVideoRecorder != null) {
            mVideoRecorder.onDestroy();
        }
    }

    @Override
    public void startRecord(String videoPath, VideoSaveCallback callback) {
        // An empty or null path throws. A call made while a recording is already requested is
        // ignored, which keeps the first path and callback.
        if (TextUtils.isEmpty(videoPath)) {
            throw new UnsupportedOperationException("startRecord FAILED !! video path must set here");
        }
        if (!recordingEnabled) {
            mVideoPath = videoPath;
            videoSaveTask = callback;
            // recordStuff on the GL thread starts the recorder on the next frame.
            recordingEnabled = true;
        }
    }

    @Override
    public void stopRecord() {
        if (recordingEnabled) {
            recordingEnabled = false;
        }
    }


    @Override
    public void setOnFaceDetectListener(OnFaceDetectListener listener) {
        mFaceDetectListener = listener;
    }

    @Override
    public void removeOnFaceDetectListener() {
        mFaceDetectListener = null;
    }

    @Override
    public void removeCameraCallback() {
        mCameraCallback = null;
    }

    @Override
    public void replaceFilter(String category, String fUrl) {
        // Stores the filter and cancels any queued beauty build; the next frame sends a fresh
        // CREATE_BEAUTIFY_ITEM, which reads mFilter at the time it runs.
        mFilter = new FuFilter(category, fUrl);
        mCreateItemHandler.removeMessages(2);
        mIsNeedBeautyItem = true;
    }

    @Override
    public void replaceDynamicSticker(String category, String sUrl, boolean isAvatar) {
        // Marks every current sticker for removal and appends the new one unless sUrl is "none",
        // so after the next rebuild only the new sticker remains.
        synchronized (CreateItemHandler.mUpdateItemDataLock) {
            if (!mDynamicSickerList.isEmpty()) {
                for (FuDynamicSticker fdSticker : mDynamicSickerList) {
                    fdSticker.setRemoved(true);
                }
            }
            if (!"none".equals(sUrl)) {
                FuDynamicSticker fdSticker = new FuDynamicSticker(category, sUrl, isAvatar);
                mDynamicSickerList.add(fdSticker);
            }
        }
        // A queued rebuild is cancelled because the flag makes the next frame queue one that sees
        // this updated list.
        mCreateItemHandler.removeMessages(1);
        mIsNeedEffectItem = true;
    }

    @Override
    public void addDynamicSticker(String category, String sUrl, boolean isAvatar) {
        // Unlike replaceDynamicSticker, this keeps existing stickers and appends one; "none" marks
        // all of them for removal instead.
        synchronized (CreateItemHandler.mUpdateItemDataLock) {
            if ("none".equals(sUrl)) {
                for (FuDynamicSticker fdSticker : mDynamicSickerList) {
                    fdSticker.setRemoved(true);
                }
            }else {
                FuDynamicSticker fdSticker = new FuDynamicSticker(category, sUrl, isAvatar);
                mDynamicSickerList.add(fdSticker);
            }
        }
        mCreateItemHandler.removeMessages(1);
        mIsNeedEffectItem = true;
    }

    @Override
    public void onBlurLevelSelected(float level) {
        mFaceBeautyBlurLevel = level;
    }

    @Override
    public void onColorLevelSelected(float progress) {
        mFaceBeautyColorLevel = progress;
    }

    @Override
    public void onRedLevelSelected(float progress) {
        mFaceBeautyRedLevel = progress;
    }

    @Override
    public void onEnlargeEyeSelected(float progress) {
        mFaceBeautyEnlargeEye = progress;
    }

    @Override
    public void onCheekThinSelected(float progress) {
        mFaceBeautyCheekThin = progress;
    }


    /**
     * Runs on the item thread. HANDLE_CREATE_ITEM rebuilds every sticker handle and publishes a
     * new array; CREATE_BEAUTIFY_ITEM replaces the beauty item. Being a static nested class, it
     * reaches the view's state only through static fields and holds the context weakly.
     */
    private static class CreateItemHandler extends Handler {
        private static final int HANDLE_CREATE_ITEM = 1;
        private static final int CREATE_BEAUTIFY_ITEM = 2;

        /**
         * mUpdateItemDataLock guards the sticker list and its handles; mPrepareItemDataLock guards
         * publishing mItemsArray against the GL thread copying it.
         */
        private static final Object mUpdateItemDataLock = new Object();
        private static final Object mPrepareItemDataLock = new Object();

        private WeakReference<Context> mContext;
        private byte[] beautifyItem = null;

        CreateItemHandler(Looper looper, Context context) {
            super(looper);
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_CREATE_ITEM:
                    //更新IDLIST发生变化时
                    if (mDynamicSickerList.isEmpty()) {
                        // With no stickers, a beauty-only array is published and nothing needs
                        // destroying.
                        mItemsArray = new int[1];
                        mItemsArray[0] = mFaceBeautyItem;
                        break;
                    }
                    List<Integer> iiList = new ArrayList<>();
                    synchronized (mUpdateItemDataLock) {
                        Iterator<FuDynamicSticker> iterator = mDynamicSickerList.iterator();
                        while (iterator.hasNext()) {
                            FuDynamicSticker sticker = iterator.next();
                            // A sticker marked removed is dropped, and its native item, if it has
                            // one, destroyed. Every other sticker is read from its package and
                            // created again on each rebuild, its previous item destroyed.
                            if (sticker.isRemoved()) {
                                if (sticker.getItemGlIndex() != 0) {
                                    faceunity.fuDestroyItem(sticker.getItemGlIndex());
                                }
                                iterator.remove();
                            } else {
                                // If the read returns null, the sticker keeps its old handle and
                                // is left out of the new array.
                                byte[] itemData = FileHelper.readByteArray(mContext.get(),
                                        sticker.getPathWithCategory());
                                if (itemData != null) {
                                    if (sticker.getItemGlIndex() != 0) {
                                        faceunity.fuDestroyItem(sticker.getItemGlIndex());
                                    }
                                    int itemID = faceunity.fuCreateItemFromPackage(itemData);
                                    sticker.setItemGlIndex(itemID);
                                    faceunity.fuItemSetParam(itemID, "isAndroid", 1.0);
                                    // Rotation follows the camera at build time: 90 for front and
                                    // 270 otherwise. It stays unset when there is no camera info.
                                    if (cameraInfo != null) {
                                        faceunity.fuItemSetParam(itemID, "rotationAngle", cameraInfo.isFront() ? 90.0
                                                : 270.0);
                                    }
                                    iiList.add(itemID);
                                }
                            }
                        }
                    }

                    // Example: beauty item 5 with stickers built as 12 and 13 publishes {5, 12,
                    // 13}.
                    synchronized (mPrepareItemDataLock) {
                        mItemsArray = new int[iiList.size() + 1];
                        mItemsArray[0] = mFaceBeautyItem;
                        for (int i = 0; i < iiList.size(); i++) {
                            mItemsArray[i+1] = iiList.get(i);
                        }
                    }
                    break;

                case CREATE_BEAUTIFY_ITEM:
                    // If the package cannot be read, the current beauty item stays in place.
                    beautifyItem = FileHelper.readByteArray(mContext.get(), mFilter.getPathWithCategory());
                    if (beautifyItem != null) {
                        int oldBeautyItem = mFaceBeautyItem;
                        mFaceBeautyItem = faceunity.fuCreateItemFromPackage(beautifyItem);
                        // The new handle goes into slot 0 of both arrays before the old item is
                        // destroyed, so slot 0 is replaced before its handle is freed.
                        mItemsArray[0] = mFaceBeautyItem;
                        mItemsArrayOld[0] = mFaceBeautyItem;
                        if (oldBeautyItem != 0) {
                            faceunity.fuDestroyItem(oldBeautyItem);
                        }
                    }
                    break;
            }
        }
    }



    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Stores each buffer, or null while paused, and wakes the GL thread waiting for camera
        // data; notify wakes only one waiter.
        synchronized (mPrepareCameraDataLock) {
            mCameraNV21Byte = mIsInPause ? null : data;
            if (!mIsInPause) {
                mCameraDataAlreadyCount++;
                mPrepareCameraDataLock.notify(); //将原本data数组，写到mCameraNV21Byte，并count++
            }
        }
    }

    @Override
    public void cameraOpened() {
        if (mCameraCallback != null) {
            // Snapshot of camera facing and preview size, used by the renderer and by sticker
            // rotation.
            cameraInfo = mCameraCallback.getCameraInfo();
        }
    }


    @Override
    public boolean cameraSwitched() {
        // The whole reset happens under the camera lock, so the renderer sees the counter, flag
        // and buffer change together. A second call while a switch is still waiting for frames
        // returns false and changes nothing.
        synchronized (mPrepareCameraDataLock) {
            boolean ret = true;
            if (!mIsSwitching) {
                mCameraDataAlreadyCount = 0;
                mIsNeedSwitchCameraSurfaceTexture = true;
                mCameraNV21Byte = null;
                mFrameId = 0;
                mIsSwitching = true;
            } else {
                ret = false;
            }
            return ret;
        }
    }

    @Override
    public void putCameraCallback(CameraCallback cameraCallback) {
        mCameraCallback = cameraCallback;
    }


    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Only counts and wakes; the frame itself is latched in onDrawFrame through
        // updateTexImage.
        synchronized (mPrepareCameraDataLock) {
            if (!mIsInPause) {
                mCameraDataAlreadyCount++;
                mPrepareCameraDataLock.notify();
            }
        }
    }


    /**
     * 拍照
     */
    @Override
    public Bitmap capture() {
        // The GL thread runs GLUtil.capture on the next processed frame, and the bitmap is
        // returned through FrameSaver.waitWithTimeout.
        mShouldSaveImg = true;
        requestRender();
        return FrameSaver.waitWithTimeout();
    }

    /**
     * Drives the recorder once per frame on the GL thread. Example: enabled with status 1 starts
     * the recorder and moves to 2; disabled with status 2 or 3 stops it and returns to 1; any
     * other status value throws.
     */
    private void recordStuff() {
        if (recordingEnabled) {
            switch (recordStatus) {
                case 1:
                    if (videoSaveTask != null) {
                        mVideoRecorder.setVideoSaveCallback(videoSaveTask);
                        videoSaveTask.onStartRecord();
                    }
                    // The video keeps the view width, but its height is capped by the display
                    // height: a 1080x2400 view on a display reporting 1080x2280 records 1080x2280
                    // from a 1080x2400 preview.
                    Point previewSize = new Point(mViewWidth, mViewHeight);
                    int fixedHeight = Math.min(mViewHeight, mMaxHeight);
                    Point videoSize = new Point(mViewWidth, fixedHeight);
                    mVideoRecorder.setOutputPath(mVideoPath);
                    mVideoRecorder.setPreviewSize(previewSize);
                    mVideoRecorder.setVideoSize(videoSize);
                    mVideoRecorder.setFrameRate(videoFrameRate);
                    mVideoRecorder.setBpp(videoBpp);
                    // This runs on the GL thread, so the current EGL context is the renderer's,
                    // and the recorder is given that context.
                    mVideoRecorder.setEglContext(EGL14.eglGetCurrentContext());
                    mVideoRecorder.startRecording();
                    recordStatus = 2;
                    break;
                case 2:
                    break;
                case 3:
                    // Status 3 is set by onSurfaceCreated when the recorder kept running across a
                    // new GL context; the new context is handed over and recording continues.
                    mVideoRecorder.updateSharedContext(EGL14.eglGetCurrentContext());
                    recordStatus = 2;
                    break;
                default:
                    throw new RuntimeException("unknown record status");
            }
        } else {
            switch (recordStatus) {
                case 1:
                    break;
                case 2:
                    mVideoRecorder.stopRecording();
                    recordStatus = 1;
                    break;
                case 3:
                    mVideoRecorder.stopRecording();
                    recordStatus = 1;
                    break;
                default:
                    throw new RuntimeException("unknown record status");
            }
        }
    }

    /**
     * Owns the GL-side objects: the camera texture, its SurfaceTexture and the full-screen draw
     * programs. All of its methods run on the GL thread.
     */
    private class GLRenderer implements Renderer {

        private final float[] landmarksData = new float[150];
        private int mCameraTextureId;
        private SurfaceTexture mCameraSurfaceTexture;
        private FullFrameRect mFullScreenCamera;
        private FullFrameRect mFullScreenFUDisplay;
        private CameraClipFrameRect cameraClipFrameRect;

        private int faceTrackingStatus = 0;
        private int systemErrorStatus = 0;

        private LandmarksPoints landmarksPoints;

        private boolean isFirstCameraOnDrawFrame;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            long start = System.currentTimeMillis(); //手机的当前系统时间,毫秒为单位
            // Runs for every new GL context, including after a pause, so SDK setup and all GL
            // objects below are recreated each time.
            FaceUnityUtils.initFuSdkSync(getContext());

            mFullScreenFUDisplay = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));  //创建用于显示FaceUnity的GL绘图环境
            mFullScreenCamera = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT)); //创建用于显示相机的GL绘图环境
            // The texture id stays in this field; switchCameraSurfaceTexture wraps it in each new
            // SurfaceTexture.
            mCameraTextureId = mFullScreenCamera.createTextureObject(); //创建相机纹理

            cameraClipFrameRect = new CameraClipFrameRect(0.4f, 0.32000002f);
            landmarksPoints = new LandmarksPoints();
            switchCameraSurfaceTexture();
            mCreateItemHandler.sendEmptyMessage(CreateItemHandler.CREATE_BEAUTIFY_ITEM);
            // Lets onDrawFrame poll with requestRender instead of blocking before the first camera
            // data arrives.
            isFirstCameraOnDrawFrame = true;

            // A recorder still running from the previous context gets status 3 so that recordStuff
            // rebinds it; otherwise recording starts idle.
            if (mVideoRecorder.isRecording()) {
                recordStatus = 3;
            } else {
                recordStatus = 1;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mViewWidth = width;
            mViewHeight = height;
            // This is the fallback for when the display lookup in init failed.
            if(mMaxWidth == 0){
                mMaxWidth = width;
            }

            if(mMaxHeight == 0){
                mMaxHeight = height;
            }
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (mIsInPause) {   //暂停
                return;
            }
            // Example: after a camera switch the counter is 0, so the thread waits through two
            // events. On the first frame after surface creation it instead returns and requests
            // another render each time, polling until two events have arrived.
            while (mCameraDataAlreadyCount < 2) {  //至少等待两帧相机数据
                if (isFirstCameraOnDrawFrame) {
                    requestRender(); //第一次调用onDrawFrame时直接请求重绘
                    return;
                }
                synchronized (mPrepareCameraDataLock) {
                    if (mIsInPause) {
                        return;
                    }
                    // The swap happens here on the GL thread that owns mCameraTextureId.
                    if (mIsNeedSwitchCameraSurfaceTexture) {  //切换相机纹理
                        switchCameraSurfaceTexture();
                    }
                    try {
                        // wait releases the lock so camera callbacks can count and notify; a pause
                        // wakes it through notifyAll.
                        mPrepareCameraDataLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            synchronized (mPrepareCameraDataLock) {  //相机切换完毕
                if (mIsSwitching) {
                    // Two events from the new camera have arrived, so cameraSwitched may run
                    // again.
                    mIsSwitching = false;
                }
            }

            isFirstCameraOnDrawFrame = false;  //第一次调用onDrawFrame结束

            long start = System.currentTimeMillis();
            float[] mtx = new float[16];
            try {
                // Latches the newest camera frame into mCameraTextureId; any failure is ignored
                // and the frame is still processed.
                mCameraSurfaceTexture.updateTexImage();
                mCameraSurfaceTexture.getTransformMatrix(mtx);  //获取纹理变换矩阵
            } catch (Exception e) {
            }

            if (mFaceDetectListener != null) {
                // Callbacks fire only on a change, where 0 means not tracking. notifyPause resets
                // the stored status to 0, so a face present after resume reports success again.
                int fpStatus = faceunity.fuIsTracking();
                if (fpStatus != faceTrackingStatus) { //出现了变化
                    if (fpStatus == 0) {
                        mFaceDetectListener.onFaceDetectFailed();   //人脸识别失败
                    } else {
                        mFaceDetectListener.onFaceDetectSuccess();  //人脸识别成功
                    }
                    faceTrackingStatus = fpStatus;
                }
            }

            int sysErrStatus = faceunity.fuGetSystemError();
            if(sysErrStatus != systemErrorStatus){
                systemErrorStatus = sysErrStatus ;
            }

            // Blanks every sticker slot, so frames rendered during the rebuild carry 0 in place of
            // handles the handler may destroy. Example: {5, 12, 13} becomes {5, 0, 0} until the
            // handler publishes the new array.
            if (mIsNeedEffectItem) {
                mIsNeedEffectItem = false;
                if (mItemsArrayOld.length > 1) {
                    Arrays.fill(mItemsArrayOld,1,mItemsArrayOld.length,0);
                }
                mItemsArray = mItemsArrayOld;
                mCreateItemHandler.sendEmptyMessage(CreateItemHandler.HANDLE_CREATE_ITEM);   //创建道具句柄
            } else {
                synchronized (CreateItemHandler.mPrepareItemDataLock) { //同步最新的道具句柄
                    // Later frames copy the most recently published array under the lock the
                    // handler publishes with.
                    mItemsArrayOld = mItemsArray;
                }
            }

            if (mIsNeedBeautyItem) {
                mIsNeedBeautyItem = false;
                mCreateItemHandler.sendEmptyMessage(CreateItemHandler.CREATE_BEAUTIFY_ITEM);
            }
            // Parameters are pushed every frame, so setter changes and the filter name take effect
            // without rebuilding the item.
            if (mFaceBeautyItem != 0) {
                faceunity.fuItemSetParam(mFaceBeautyItem, "color_level", mFaceBeautyColorLevel);
                faceunity.fuItemSetParam(mFaceBeautyItem, "blur_level", mFaceBeautyBlurLevel);
                faceunity.fuItemSetParam(mFaceBeautyItem, "filter_name", mFilter.getName());
                faceunity.fuItemSetParam(mFaceBeautyItem, "cheek_thinning", mFaceBeautyCheekThin);
                faceunity.fuItemSetParam(mFaceBeautyItem, "eye_enlarging", mFaceBeautyEnlargeEye);
                faceunity.fuItemSetParam(mFaceBeautyItem, "red_level", mFaceBeautyRedLevel);
            }

            synchronized (mPrepareCameraDataLock) {
                // Texture frames alone can satisfy the wait after a switch before any new byte
                // buffer arrives, so this frame is skipped and another is requested.
                if (mCameraNV21Byte == null || mCameraNV21Byte.length == 0) {
                    requestRender();
                    return;
                }

                int width = mViewWidth;
                int height = mViewHeight;

                // When known, the camera preview size overrides the view size.
                if (cameraInfo != null) {
                    width = cameraInfo.previewWidth;
                    height = cameraInfo.previewHeight;
                }

                // Height is passed first, so doSelectInputMethod's width parameter receives the
                // preview height and its height parameter the preview width.
                int fuTex = doSelectInputMethod(height, width, mtx);

                if (mShouldSaveImg) {
                    // This runs after doSelectInputMethod has drawn the processed frame; the
                    // capture size is the view size capped by the display size.
                    GLUtil.viewWidth = Math.min(mViewWidth,mMaxWidth);
                    GLUtil.viewHeight = Math.min(mViewHeight,mMaxHeight);

                    GLUtil.capture();
                    mShouldSaveImg = false;
                }
                // Called while the camera lock is still held; onDrawFrameInternal takes the same
                // monitor again, which Java allows.
                onDrawFrameInternal(fuTex, mtx);

            }

            if (!mIsInPause) {
                // Each frame schedules the next, giving continuous rendering in dirty mode until a
                // pause.
                requestRender();
            }

        }

        private int doSelectInputMethod(int width, int height, float[] mtx) {
            // doSingleInput returns -1, so the dual-input path runs on every call. The SDK
            // receives the NV21 buffer and the camera texture with the current handle array, and
            // the returned texture is drawn full screen with the camera transform.
            int fuTex = doSingleInput(width, height, mtx);
            if (fuTex <= 0) {
                // Example: a back or unknown camera gives 1 | 32 = 33, and a front camera gives 1.
                int flags = 1;
                // 非前置摄像头（或相机信息未知）时附加标志 32
                if (cameraInfo == null || !cameraInfo.isFront()) {
                    flags |= 32;
                }
                mFuImgNV21Bytes = mCameraNV21Byte;
                if (mIsInAvatarMode) {
                    faceunity.fuItemSetParam(mEffectItem, "default_rotation_mode",
                            cameraInfo.isFront() || mIsNexus5x
                                    ? 1.0
                                    : 3.0);
                }

                // mFrameId is post-incremented, so the first frame after a pause or switch is sent
                // as 0.
                fuTex = faceunity.fuDualInputToTexture(mFuImgNV21Bytes, mCameraTextureId, flags, width, height, mFrameId++,
                        mItemsArray);

                if (mFullScreenFUDisplay != null) {
                    mFullScreenFUDisplay.drawFrame(fuTex, mtx);
                }
            }
            return fuTex;
        }

        private int doSingleInput(int width, int height, float[] mtx) {
            return -1;
        }


        private void switchCameraSurfaceTexture() {
            // The flag is cleared first so the wait loop does not swap again. Any previous
            // SurfaceTexture is freed after telling the SDK the camera changed, and the new one is
            // handed to the camera callback as the preview target.
            mIsNeedSwitchCameraSurfaceTexture = false;

            if (mCameraSurfaceTexture != null) {
                faceunity.fuOnCameraChange();
                mCameraSurfaceTexture.release();   //释放之前相机显示的画面
            }
            mCameraSurfaceTexture = new SurfaceTexture(mCameraTextureId);  //创建绑定相机纹理的SurfaceTexture
            mCameraSurfaceTexture.setOnFrameAvailableListener(FaceUnityGLSurfaceView.this);
            if(mCameraCallback != null){
                mCameraCallback.surfaceTextureCreated(mCameraSurfaceTexture);
            }


        }

        public void notifyPause() {
            // Resets tracking so that detection is reported afresh, and frees the draw programs
            // and SurfaceTexture, which onSurfaceCreated creates again.
            faceTrackingStatus = 0;
            if(mFullScreenFUDisplay != null){
                mFullScreenFUDisplay.release(false);
            }
            if(mFullScreenCamera != null){
                mFullScreenCamera.release(false);
            }
            if(mCameraSurfaceTexture != null){
                mCameraSurfaceTexture.release();
            }

        }


        protected void onDrawFrameInternal(int fuTex, float[] mtx) {
            // Advances the record state machine first, so a start or stop requested since the last
            // frame applies before this frame. While recording, the recorder receives the
            // processed texture and transform.
            synchronized (mPrepareCameraDataLock) {
                recordStuff();
                if (recordStatus == 2) {
                    mVideoRecorder.setTextureId(mFullScreenFUDisplay, fuTex, mtx);
                    mVideoRecorder.frameAvailable(mCameraSurfaceTexture);
                }
            }
        }

    }


}
