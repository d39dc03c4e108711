/*
 * Records GL-rendered frames and audio into a movie file, with a dedicated looper thread
 * ("TextureMovieEncoder") that owns the encoder-side EGL context. The caller's GL thread runs
 * startRecording, which starts that thread, waits for its handler and makes a preview-sized
 * texture and framebuffer. setTextureId draws each input into that texture and posts its id, and
 * frameAvailable posts each timestamp. On the encoder thread, prepareRecord creates the video and
 * audio encoders. The video encoder's onResume callback posts MSG_INIT_RESOURCE, which builds the
 * EGL surface on the encoder's input, and handleFrameAvailable then draws to it. stopRecording
 * queues stop then quit; the movie is built once both encoders report stopped, and a 5 second
 * timeout otherwise reports failure.
 */
package com.meldabex.fusdk.video;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.meldabex.fusdk.callback.VideoSaveCallback;
import com.meldabex.fusdk.egl.EglCore;
import com.meldabex.fusdk.egl.FullFrameRect;
import com.meldabex.fusdk.egl.Texture2dProgram;
import com.meldabex.fusdk.egl.WindowSurface;

import java.lang.ref.WeakReference;

/**
 * frameAvailable: called by the component for each frame
 * -> handleFrameAvailable
 * setTextureId: renders the input into the recorder's texture
 * -> handleSetTexture
 * stopRecording: called by the component when recording ends
 * -> handleStopRecording
 */
public class VideoRecorder implements Runnable {

    private static final String TAG = "VideoRecorder";
    private static final boolean DEBUG = false;
    private MediaVideoEncoder mVideoEncoder;
    private MediaAudioEncoder mAudioEncoder;
    /**
     * Lock and monitor for mReady, mRunning and mHandler, which pass between the caller thread and
     * the encoder thread.
     */
    private final Object mReadyFence = new Object();
    /**
     * True from when run has published mHandler until the encoder looper has ended.
     */
    private volatile boolean mReady;
    private volatile EncoderHandler mHandler;
    /**
     * While true, frameAvailable and setTextureId drop their input; onPause sets it only while
     * recording, and startRecording and onResume clear it.
     */
    private volatile boolean mOnPause = false;

    private String mOutputPath;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private EGLContext mEglContext;
    private int mFrameRate;
    private float mBpp;

    /**
     * Preview-sized RGBA texture in the caller's GL context; 0 means none exists, and setTextureId
     * then does nothing.
     */
    private int texture;
    private int frameBuffer;

    /**
     * Message codes for EncoderHandler on the encoder thread.
     */
    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_INIT_RESOURCE = 1;
    private static final int MSG_STOP_RECORDING = 2;
    private static final int MSG_FRAME_AVAILABLE = 3;
    private static final int MSG_SET_TEXTURE_ID = 4;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 5;
    private static final int MSG_QUIT = 6;

    private FullFrameRect mFullScreen;
    /**
     * Written and read only on the encoder thread: set by handleSetTexture, drawn by
     * handleFrameAvailable.
     */
    private int inputTextureID;

    /**
     * True from startRecording until stopRecording, or until the encoder looper ends.
     */
    private volatile boolean mRunning;

    private EglCore mEglCore;
    private WindowSurface mInputWindowSurface;
    private String baseDir;

    private VideoSaveCallback videoSaveCallback;
    /**
     * Sent only to stopTimeoutHandler, so sharing the value 1 with MSG_INIT_RESOURCE causes no
     * clash.
     */
    private static final int MSG_STOP_TIMEOUT = 1;

    /**
     * Per-recording stop flags set by the listener; the movie is built only when both are true.
     */
    private boolean videoStoped = false;
    private boolean audioStoped = false;
    /**
     * Receives encoder callbacks; onStopped builds the final movie and onResume starts GL setup.
     */
    private MediaEncoderListener mediaEncoderListener = new MediaEncoderListener() {
        @Override
        public void onPrepared(AbsMediaEncoder encoder) {
        }

        @Override
        public void onStopped(AbsMediaEncoder encoder) {
            // type 0 is the video encoder, type 1 the audio encoder
            if (encoder.mType == 0) {
                videoStoped = true;
            }
            if (encoder.mType == 1) {
                audioStoped = true;
            }
            // For example, video stopping first only sets videoStoped; when audio then stops, both
            // are true and the build starts once.
            if (videoStoped && audioStoped) {
                // Built from the encoders' working directory baseDir into the path given by
                // setOutputPath.
                MediaMovieBuilder mediaMovieBuilder = new MediaMovieBuilder(baseDir, mOutputPath);
                mediaMovieBuilder.build(new MediaMovieBuilder.TLMediaMovieBuilderCallback() {
                    @Override
                    public void onFinished(String outputPath) {
                        // Cancelling the pending timeout keeps a failure report from following
                        // this result.
                        stopTimeoutHandler.removeMessages(MSG_STOP_TIMEOUT);
                        if (videoSaveCallback != null) {
                            videoSaveCallback.onFinishRecord(true);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        stopTimeoutHandler.removeMessages(MSG_STOP_TIMEOUT);
                        if (videoSaveCallback != null) {
                            videoSaveCallback.onFinishRecord(false);
                        }
                    }
                });
                // Reset so the next recording needs both encoders to stop again.
                videoStoped = false;
                audioStoped = false;
            }
        }

        @Override
        public void onResume(AbsMediaEncoder encoder) {
            // Only the video encoder triggers GL setup, because initResource needs its input
            // surface; mHandler is the encoder thread's handler.
            if (encoder.mType == 0) {
                mHandler.sendEmptyMessage(MSG_INIT_RESOURCE);
            }
        }

        @Override
        public void onPause(AbsMediaEncoder encoder) {

        }
    };
    private HandlerThread stopTimeoutThread;
    private Handler stopTimeoutHandler;

    /**
     * The timeout thread lives until onDestroy; baseDir sits under the app's private files
     * directory.
     */
    public VideoRecorder(Context context) {
        stopTimeoutThread = new HandlerThread("StopTimeoutThread");
        stopTimeoutThread.start();
        stopTimeoutHandler = new Handler(stopTimeoutThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_STOP_TIMEOUT:
                        if (videoSaveCallback != null) {
                            videoSaveCallback.onFinishRecord(false);
                        }
                        break;
                    default:
                }
            }
        };
        baseDir = context.getFilesDir() + "/rcdtmp";
    }

    /**
     * Setters take effect at the next startRecording, where the sizes, rate and bpp are read; a
     * null Point is ignored.
     */
    public void setOutputPath(String path) {
        mOutputPath = path;
    }

    public void setPreviewSize(Point size) {
        if (size != null) {
            mPreviewWidth = size.x;
            mPreviewHeight = size.y;
        }
    }

    public void setVideoSize(Point size) {
        if (size != null) {
            mVideoWidth = size.x;
            mVideoHeight = size.y;
        }
    }


    public void setFrameRate(int mFlameRate) {
        this.mFrameRate = mFlameRate;
    }

    public void setBpp(float bpp) {
        mBpp = bpp;
    }

    /**
     * Context that the encoder thread's EglCore shares with in initResource.
     */
    public void setEglContext(EGLContext context) {
        mEglContext = context;
    }

    /**
     * Tells the video recorder to start recording.  (Call from non-encoder thread.)
     * <p>
     * Creates a new thread, which will create an encoder using the provided configuration.
     * <p>
     * Returns after the recorder thread has started and is ready to accept Messages.  The
     * encoder may not yet be fully configured.
     */
    public void startRecording() {
        // Waits while an earlier encoder thread is still ready but no longer running; run's
        // notifyAll after its loop ends wakes this. A call while already running returns at once.
        synchronized (mReadyFence) {
            while (mReady && !mRunning) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
            if (mRunning) {
                return;
            }
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            // run sets mReady and notifies once mHandler exists, so mHandler is non-null after
            // this loop.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

        // create texture
        int[] textures = new int[1];
        // GL objects are made on the calling thread, so it needs a current GL context.
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Null data only allocates storage of preview size, for example 720x1280 RGBA, without
        // uploading pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mPreviewWidth, mPreviewHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        //create fbo
        int[] fbo = new int[1];
        // The texture is attached to this framebuffer on each setTextureId call.
        GLES20.glGenFramebuffers(1, fbo, 0);
        frameBuffer = fbo[0];

        mOnPause = false;
        // Leads to prepareRecord on the encoder thread; GL setup follows once the video encoder
        // resumes.
        mHandler.sendEmptyMessage(MSG_START_RECORDING);
    }

    /**
     * Tells the video recorder to stop recording.  (Call from non-encoder thread.)
     * <p>
     * Returns immediately; the encoder/muxer may not yet be finished creating the movie.
     */
    public void stopRecording() {
        synchronized (mReadyFence) {
            // Cleared under the lock so isRecording and startRecording see the change at once.
            mRunning = false;
        }
        // The texture and framebuffer of startRecording are deleted on the caller's GL context,
        // where they were made.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            texture = 0;
        }
        if (mHandler != null) {
            // Queued in order, so handleStopRecording runs before the looper quits; run then
            // clears mReady and mHandler.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
        }
    }

    public boolean isRecording() {
        // Read under the same lock that startRecording and stopRecording write it under.
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    public void onResume() {
        mOnPause = false;
    }

    public void onPause() {
        if (isRecording()) {
            mOnPause = true;
        }
    }

    public void updateSharedContext(EGLContext sharedContext) {
        // Posts to the encoder thread, so it needs the encoder thread to be running.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
    }

    /**
     * Carries a frame's timestamp and matrix to the encoder thread in one message.
     */
    class Data {
        long time;
        float[] transform;
    }

    public void frameAvailable(SurfaceTexture st) {
        EncoderHandler handler;
        synchronized (mReadyFence) {
            if (!mReady || mOnPause) {
                return;
            }
            // Captured under the lock so the handler read is the one that the ready check saw.
            handler = mHandler;
        }

        // The identity matrix is sent, not the SurfaceTexture's own transform.
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        long timestamp = st.getTimestamp();
        // Frames with a zero timestamp are skipped.
        if (timestamp != 0) {
            // Tell the encoder thread to draw the frame.
            Data data = new Data();
            data.time = timestamp;
            data.transform = transform;
            handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE,
                    data));
        }
    }

    /**
     * Runs on the caller's GL thread: draws textureId into the recorder's texture through the
     * framebuffer, then hands that texture's id to the encoder thread.
     */
    public void setTextureId(FullFrameRect fullScreen, int textureId, float[] matrix) {
        synchronized (mReadyFence) {
            if (!mReady || mOnPause) {
                return;
            }
        }

        // Render the input into the recorder's texture at preview size.
        if (texture != 0) {
            int[] oldViewPort = new int[4];
            // Saved so the caller's viewport is restored after drawing at preview size.
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, oldViewPort, 0);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);

            GLES20.glViewport(0, 0, mPreviewWidth, mPreviewHeight);
            if (fullScreen != null) {
                fullScreen.drawFrame(textureId, matrix);
            }

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(oldViewPort[0], oldViewPort[1], oldViewPort[2], oldViewPort[3]);

            EncoderHandler handler;
            synchronized (mReadyFence) {
                // Checked again because recording may have ended while the frame was drawn.
                if (!mReady) {
                    return;
                }
                handler = mHandler;
            }
            // The texture id travels in arg1.
            handler.sendMessage(handler.obtainMessage(MSG_SET_TEXTURE_ID, texture, 0, null));
        }
    }

    /**
     * Encoder thread entry point.  Establishes Looper/Handler and waits for messages.
     * <p>
     *
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // Establish a Looper for this thread, and define a Handler for it.
        Looper.prepare();
        // Creating the handler and setting mReady under the lock, then notifying, releases
        // startRecording's second wait.
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        // Blocks until MSG_QUIT quits this looper.
        Looper.loop();

        synchronized (mReadyFence) {
            // Cleared after the loop so a later startRecording can start a new thread.
            mReady = mRunning = false;
            mHandler = null;
            mReadyFence.notifyAll();
        }
    }


    /**
     * Handles encoder state change requests.  The handler is created on the encoder thread.
     */
    private static class EncoderHandler extends Handler {

        /**
         * Weak so queued messages do not keep the recorder alive; once it is collected, messages
         * are dropped.
         */
        private WeakReference<VideoRecorder> mWeakEncoder;

        public EncoderHandler(VideoRecorder encoder) {
            mWeakEncoder = new WeakReference<VideoRecorder>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            VideoRecorder videoRecorderThread = mWeakEncoder.get();
            if (videoRecorderThread == null) {
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    videoRecorderThread.handleStartRecording();
                    break;
                case MSG_INIT_RESOURCE:
                    videoRecorderThread.initResource();
                    break;
                case MSG_STOP_RECORDING:
                    videoRecorderThread.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    Data data = (Data) inputMessage.obj;
                    videoRecorderThread.handleFrameAvailable(data.time, data.transform);
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    videoRecorderThread.handleUpdateSharedContext((EGLContext) inputMessage.obj);
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    break;
                case MSG_SET_TEXTURE_ID:
                    videoRecorderThread.handleSetTexture(inputMessage.arg1);
                    break;
                default:
                    // An unknown code throws on the encoder thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    private void handleStartRecording() {
        prepareRecord();
    }

    /**
     * Does nothing until initResource has made the window surface. The presentation time must be
     * set before swapBuffers, which submits the frame to the encoder.
     */
    private void handleFrameAvailable(long timestamp, float[] transform) {
        if (mInputWindowSurface != null) {
            GLES20.glViewport(0, 0, mPreviewWidth, mPreviewHeight);
            // The class object is the lock, so draws from every recorder in the process are
            // serialized.
            synchronized (VideoRecorder.class) {
                mFullScreen.drawFrame(inputTextureID, transform);
            }
            mInputWindowSurface.setPresentationTime(timestamp);
            mInputWindowSurface.swapBuffers();
            if (mVideoEncoder != null) {
                mVideoEncoder.frameAvailableSoon();
            }
        }
    }

    /**
     * Encoders are stopped while the EGL surface still exists, then EGL is released; the 5000 ms
     * message reports failure unless the movie builder's callback removes it first.
     */
    private void handleStopRecording() {
        stopRecord();
        releaseResource();
        stopTimeoutHandler.sendEmptyMessageDelayed(MSG_STOP_TIMEOUT, 5000);
    }

    private void handleSetTexture(int id) {
        inputTextureID = id;
    }

    /**
     * Releases only the EGL surface, so the same WindowSurface can be rebound to the encoder's
     * surface under the new context.
     */
    private void handleUpdateSharedContext(EGLContext newSharedContext) {
        // Release the EGLSurface and EGLContext.
        if (mInputWindowSurface != null) {
            mInputWindowSurface.releaseEglSurface();
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
        }
        if (mEglCore != null) {
            mEglCore.release();
        }

        // Create a new EGLContext (flag 1: recordable) and recreate the window surface.
        mEglCore = new EglCore(newSharedContext, 1);

        mInputWindowSurface.recreate(mEglCore);
        mInputWindowSurface.makeCurrent();

        // Create new programs and such for the new context.
        mFullScreen = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
    }

    /**
     * Runs on the encoder thread after the video encoder resumes, so mVideoEncoder and its input
     * surface are expected to exist.
     */
    private void initResource() {
        // flag 1: recordable
        mEglCore = new EglCore(mEglContext, 1);

        Surface surface = mVideoEncoder.getInputSurface();
        mInputWindowSurface = new WindowSurface(mEglCore, surface, true);
        mInputWindowSurface.makeCurrent();

        // Matches the preview-sized texture that handleFrameAvailable draws.
        GLES20.glViewport(0, 0, mPreviewWidth, mPreviewHeight);

        mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
    }

    private void releaseResource() {
        // The surface is released before the EglCore it belongs to.
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    public void setVideoSaveCallback(VideoSaveCallback videoSaveCallback) {
        this.videoSaveCallback = videoSaveCallback;
    }

    /**
     * Runs on the encoder thread through MSG_START_RECORDING.
     */
    public void prepareRecord() {
        // After a recording that lost an encoder, the other one's stop flag is still set.
        videoStoped = false;
        audioStoped = false;
        try {
            mVideoEncoder = new MediaVideoEncoder(baseDir, mediaEncoderListener);
            mVideoEncoder.setFormat(mVideoWidth, mVideoHeight, mFrameRate, -1, mBpp);
            mVideoEncoder.prepare();
            mVideoEncoder.resume();
        } catch (Exception e) {
            // An encoder that failed to start is dropped, so stopping skips it and the stop
            // timeout reports the recording failed.
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        // Audio setup is tried even if video setup failed, and the reverse.
        try {
            mAudioEncoder = new MediaAudioEncoder(baseDir, mediaEncoderListener);
            mAudioEncoder.prepare();
            mAudioEncoder.resume();
        } catch (Exception e) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    public void stopRecord() {
        // Null checks skip encoders that failed in prepareRecord; each one is stopped before it is
        // released.
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    /**
     * quitSafely still runs messages that are already due. The encoder handler's queue is cleared,
     * then stop and quit are queued so its looper ends.
     */
    public void onDestroy() {
        if (stopTimeoutThread != null) {
            // Ending the timeout thread means a failure report still pending may not be delivered.
            stopTimeoutThread.quitSafely();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        stopRecording();
    }
}
