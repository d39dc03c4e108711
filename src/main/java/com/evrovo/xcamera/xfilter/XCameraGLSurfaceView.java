/*
 * Shows the camera preview through a filter chain on the GL thread, records it with a
 * CameraRecorder, and makes filtered still captures on a separate handler thread. Camera frames
 * reach a SurfaceTexture whose listener requests a render; clearScreen then latches the frame,
 * skips frames after a geometry reset, advances the recording state and draws the filters. Each
 * surface size change recreates an offscreen FrameSnapshot on the capture thread, and queueFrame
 * sends picture data there. setConfigSource must come before surface creation, and prepareRenderer
 * or resetGeometry must set currentConfig.
 */
package com.evrovo.xcamera.xfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.evrovo.xcamera.xfilter.encoder.CameraRecorder;
import com.evrovo.xcamera.xfilter.callback.CallbackHolder;
import com.evrovo.xcamera.xfilter.callback.CaptureCallback;
import com.evrovo.xcamera.xfilter.util.FilterLoader;
import com.evrovo.xcamera.xfilter.util.GLUtil;
import com.evrovo.xcamera.xfilter.util.TextureCoords;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class XCameraGLSurfaceView extends XGLSurfaceView {
    /**
     * Compared with Build.MODEL by exact string match on each capture.
     */
    private static List<String> cameraBlacklist = new ArrayList<>();

    static {
        // Models listed here skip decoding the picture data and use captureBitmap() instead
        cameraBlacklist.add("LG-D855");
    }

    /**
     * recordStatus starts at 0 and receives one of these values in onSurfaceCreated;
     * updateRecordState throws on any other value, so no draw may come before surface creation.
     */
    private static final int RECORD_STATUS_IDLE = 1;
    private static final int RECORD_STATUS_RECORDING = 2;
    private static final int RECORD_STATUS_PAUSE = 3;

    private CameraSource configSource;
    private SurfaceTexture cameraTexture;
    private FrameSnapshot offscreenRenderer;
    private CameraRecorder recorder;
    private CallbackHolder recordParams;
    /**
     * Frame rate and filter strength are read only when a recording starts.
     */
    private int frameRate = 25;
    private int viewWidth;
    private int viewHeight;
    private float filterStrength = 0.3f;
    /**
     * Copied from the recorder on surface creation, and checked by updateRecordState on every
     * drawn frame.
     */
    private boolean recording = false;
    private int recordStatus = 0;
    private HandlerThread osThread;
    private Handler osHandler;
    /**
     * Written from caller threads and the GL thread but read on the GL thread, hence volatile.
     */
    private volatile boolean resetPending = false;
    /**
     * Counts the frames skipped since the last reset.
     */
    private int frameSkipCount = 0;
    private long lastSizeChangeTime = 0;
    /**
     * Starting at -1 makes the first size change count as a change.
     */
    private int lastSizeChangeWidth = -1;
    private int lastSizeChangeHeight = -1;
    private boolean initialized = false;
    /**
     * Read by the capture thread as well as by the GL thread.
     */
    private volatile CameraConfig2 currentConfig;

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        return super.handleWorkerMessage(msg);
    }

    public XCameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public XCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The recorder gets its own filter path under StaticConfig.token.
        String filterPath = StaticConfig.token + "/blank_camera";
        Log.d("XCameraGLSurfaceView", "blankFilterPath: " + filterPath);
        recorder = new CameraRecorder(context, filterPath);

        // Passed later as the last argument of each preview adjustTextureCoords call; captures
        // pass 1 directly instead.
        glContextVersion = 1;
        rootFilter = FilterLoader.createRootFilter();

        // Started here, so queueFrame works even before the view is attached.
        startOsThread();
    }

    private void startOsThread() {
        osThread = new HandlerThread("OSThread");
        osThread.start();
        osHandler = new RenderHandler(osThread.getLooper());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The thread is null only after a detach, so a reattached view gets a new capture thread.
        if (osThread == null) {
            startOsThread();
        }
    }

    /**
     * Captures already queued run first; the offscreen target is released on its own thread.
     */
    @Override
    protected void onDetachedFromWindow() {
        osHandler.post(new Runnable() {
            @Override
            public void run() {
                if (offscreenRenderer != null) {
                    offscreenRenderer.release();
                    offscreenRenderer = null;
                }
            }
        });
        osThread.quitSafely();
        // Clearing the reference lets onAttachedToWindow start a new thread.
        osThread = null;
        // The recorder is released on every detach.
        recorder.release();
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the capture thread: what 0 recreates the offscreen target at the surface size, and
     * what 1 turns picture data into a filtered Bitmap. Both carry a FrameData in obj.
     */
    class RenderHandler extends Handler {
        RenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            final FrameData data = (FrameData) msg.obj;

            switch (msg.what) {
                case 0:
                    // The previous target is released before the new one replaces it, so only one
                    // exists at a time.
                    if (offscreenRenderer != null) {
                        offscreenRenderer.release();
                    }
                    offscreenRenderer = new FrameSnapshot(data.width, data.height);
                    break;
                case 1:
                    String model = Build.MODEL;
                    CaptureCallback callback = data.callback;
                    final boolean mirrored = data.mirrored;
                    Bitmap bitmap;
                    // Listed models go straight to captureBitmap and never decode the picture
                    // data.
                    if (cameraBlacklist.contains(model)) {
                        bitmap = captureBitmap(mirrored);
                    } else {
                        try {
                            // Any failure below, such as undecodable data leaving srcBmp null or
                            // no offscreen target existing yet, lands in the catch and falls back
                            // to captureBitmap.
                            final Bitmap srcBmp = BitmapFactory.decodeByteArray(data.data, 0, data.data.length);
                            FloatBuffer vertexBuffer, textureBuffer;
                            // These locals shadow the view's vertexBuffer and textureBuffer, so
                            // the capture's coordinate changes leave the preview's untouched; each
                            // float takes 4 bytes in native order, and the buffer is rewound so GL
                            // reads from the start.
                            vertexBuffer = ByteBuffer
                                    .allocateDirect(TextureCoords.textureCoords.length * 4)
                                    .order(ByteOrder.nativeOrder())
                                    .asFloatBuffer();
                            ((Buffer) vertexBuffer.put(TextureCoords.textureCoords)).position(0);
                            textureBuffer = ByteBuffer
                                    .allocateDirect(TextureCoords.flippedTextureCoords.length * 4)
                                    .order(ByteOrder.nativeOrder())
                                    .asFloatBuffer();
                            ((Buffer) textureBuffer.put(TextureCoords.flippedTextureCoords)).position(0);
                            // The capture geometry uses the bitmap's height, then its width,
                            // together with the current surface size.
                            FilterChainHelper.adjustTextureCoords(currentConfig.previewWidth,
                                    true,
                                    currentConfig.isFrontFacing(),
                                    surfaceWidth, surfaceHeight, srcBmp.getHeight(), srcBmp.getWidth(),
                                    vertexBuffer, textureBuffer, 1);

                            final FilterRenderer renderer = new FilterRenderer(FilterLoader.createFilter(),
                                    filters, vertexBuffer, textureBuffer, flippedTextureBuffer, srcBmp, mirrored, surfaceWidth, surfaceHeight);
                            offscreenRenderer.setRenderer(renderer);
                            srcBmp.recycle();
                            bitmap = offscreenRenderer.drawAndCapture();
                            renderer.release();
                        } catch (Throwable e) {
                            bitmap = captureBitmap(mirrored);
                        }
                    }
                    // The callback reports success only when a bitmap was produced, and it runs on
                    // the capture thread.
                    if (callback != null) {
                        callback.onResultWithBitmap(bitmap != null, bitmap);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // A recording that outlived the previous surface resumes through the pause state with the
        // new EGL context; otherwise the state starts at idle.
        recording = recorder.isRecording();
        recordStatus = recording ? RECORD_STATUS_PAUSE : RECORD_STATUS_IDLE;

        // Only one camera SurfaceTexture exists at a time; the old one is released before its
        // replacement is made.
        if (cameraTexture != null) {
            cameraTexture.release();
        }
        textureId = GLUtil.createExternalTexture();
        cameraTexture = new SurfaceTexture(textureId);
        cameraTexture.setOnFrameAvailableListener(frameListener);
        // configSource is dereferenced here, so it must already be set.
        configSource.setPreviewTexture(cameraTexture);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        long now = System.currentTimeMillis();
        // Geometry is rebuilt when the size differs from the previous call or more than 500 ms
        // passed since it; the timestamp updates every time.
        boolean sizeChanged = width != lastSizeChangeWidth || height != lastSizeChangeHeight;
        // currentConfig must already be set by prepareRenderer or resetGeometry. Example: a
        // 1080x1920 size reported twice 300 ms apart skips the rebuild, while the same size 800 ms
        // after the last call rebuilds.
        if ((sizeChanged || now - lastSizeChangeTime > 500) && currentConfig != null) {

            setImageSize(currentConfig.width, currentConfig.height);
            FilterChainHelper.adjustTextureCoords(
                    currentConfig.previewWidth,
                    false, currentConfig.isFrontFacing(), surfaceWidth, surfaceHeight, imageWidth, imageHeight,
                    vertexBuffer, textureBuffer, glContextVersion);

            // Makes clearScreen skip its next frames after the rebuild.
            resetPending = true;
        }
        lastSizeChangeTime = now;
        lastSizeChangeWidth = width;
        lastSizeChangeHeight = height;
        // Every call, rebuild or not, recreates the offscreen capture target at the new size.
        osHandler.sendMessage(osHandler.obtainMessage(0, new FrameData(width, height)));
    }

    @Override
    public void clearScreen(GL10 gl) {
        super.clearScreen(gl);
        if (cameraTexture != null) {
            // The frame is latched even when the draw is skipped, so skipped frames are still
            // consumed.
            cameraTexture.updateTexImage();

            // Skip a few frames after a reset
            if (resetPending) {
                // Four frames are skipped: calls one to four return with counts 1 to 4, and the
                // fifth reaches 5, resets the counter and draws.
                frameSkipCount++;
                if (frameSkipCount < 5) {
                    return;
                }
                frameSkipCount = 0;
                resetPending = false;
            }

            // The recording state changes only on frames that are actually drawn.
            updateRecordState();
            drawFilters();
        }
    }

    @Override
    public void onFrameDrawn() {
        // After each drawn frame, the recorder receives the camera texture id and the
        // SurfaceTexture.
        recorder.initTexture(textureId);
        recorder.setSurfaceTexture(cameraTexture);
    }

    /**
     * While recording, idle configures and starts the recorder, pause resumes it, and recording
     * does nothing; otherwise, recording or pause stops it and returns to idle. It runs on the GL
     * thread, so eglGetCurrentContext gives the context the recorder shares.
     */
    private void updateRecordState() {
        if (recording) {
            switch (recordStatus) {
                case RECORD_STATUS_IDLE: {
                    // Settings are copied into the recorder only at start, using the view size
                    // recorded by setViewSize.
                    recorder.setTextureBuffer(textureBuffer);
                    recorder.setFlippedTextureBuffer(flippedTextureBuffer);
                    recorder.setVertexBuffer(vertexBuffer);
                    recorder.setCallback(recordParams.callback);
                    recorder.setName(recordParams.name);
                    recorder.setWidth(viewWidth);
                    recorder.setHeight(viewHeight);
                    recorder.setFrameRate(frameRate);
                    recorder.setFilterStrength(filterStrength);
                    recorder.setEglContext(EGL14.eglGetCurrentContext());
                    recorder.start();
                    recordStatus = RECORD_STATUS_RECORDING;
                    break;
                }
                case RECORD_STATUS_RECORDING: {
                    // do nothing
                    break;
                }
                case RECORD_STATUS_PAUSE: {
                    recorder.resume(EGL14.eglGetCurrentContext());
                    recordStatus = RECORD_STATUS_RECORDING;
                    break;
                }
                default: {
                    throw new RuntimeException("unknown record status");
                }
            }
        } else {
            switch (recordStatus) {
                case RECORD_STATUS_IDLE: {
                    break;
                }
                case RECORD_STATUS_RECORDING:
                case RECORD_STATUS_PAUSE: {
                    recorder.stop();
                    recordStatus = RECORD_STATUS_IDLE;
                    break;
                }
                default: {
                    throw new RuntimeException("unknown record status");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The frames right after a resume are skipped, as after any reset.
        resetPending = true;
    }

    private SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Each new camera frame requests one render.
            requestRender();
        }
    };

    @Override
    public void setSurfaceSize(int width, int height) {
        super.setSurfaceSize(width, height);
        // The view size used for recording follows every surface size.
        setViewSize(width, height);
    }

    public void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public void queueFrame(byte[] data, boolean mirrored, CaptureCallback callback) {
        // Picture data is queued by reference; the callback runs later on the capture thread,
        // after any size message already queued.
        osHandler.sendMessage(osHandler.obtainMessage(1, new FrameData(data, mirrored, callback)));
    }

    public void prepareRenderer() {
        // The camera config is refreshed on every call, but initRenderer runs only on the first.
        currentConfig = configSource.getCameraConfig();
        if (!initialized) {
            initRenderer();
            initialized = true;
        }
    }

    /**
     * Unlike onSurfaceChanged, this rebuilds the geometry unconditionally from a fresh config and
     * then skips four frames.
     */
    public void resetGeometry() {
        currentConfig = configSource.getCameraConfig();

        setImageSize(currentConfig.width, currentConfig.height);
        FilterChainHelper.adjustTextureCoords(
                currentConfig.previewWidth,
                false,
                currentConfig.isFrontFacing(),
                surfaceWidth, surfaceHeight, imageWidth, imageHeight,
                vertexBuffer, textureBuffer, glContextVersion);

        resetPending = true;
    }

    /**
     * Must come before onSurfaceCreated, prepareRenderer and resetGeometry, which all read it.
     */
    public void setConfigSource(CameraSource source) {
        configSource = source;
    }
}
