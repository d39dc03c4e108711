package com.evrovo.xcamera.xfilter.encoder;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import com.evrovo.xcamera.xfilter.callback.CaptureCallback;
import com.meldabex.fusdk.callback.VideoSaveCallback;
import com.meldabex.fusdk.egl.FullFrameRect;
import com.meldabex.fusdk.egl.Texture2dProgram;
import com.meldabex.fusdk.video.VideoRecorder;

import java.nio.FloatBuffer;

/**
 * Records the camera preview to the file named by setName: each frame the view draws hands its
 * camera texture over (setSurfaceTexture), and while recording it goes to the video encoder. The
 * callback hears whether the movie was written.
 */
public class CameraRecorder {
    private final VideoRecorder videoRecorder;
    private final String filterPath;
    private FullFrameRect cameraRect;
    private int textureId;
    private boolean recording;
    private FloatBuffer textureBuffer;
    private FloatBuffer flippedTextureBuffer;
    private FloatBuffer vertexBuffer;
    private CaptureCallback callback;
    private String name;
    private int width;
    private int height;
    private int frameRate = 25;
    private float filterStrength;
    private EGLContext eglContext;

    public CameraRecorder(Context context, String filterPath) {
        this.videoRecorder = new VideoRecorder(context);
        this.filterPath = filterPath;
    }

    public boolean isRecording() {
        return videoRecorder.isRecording();
    }

    public void initTexture(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Called on the GL thread after each drawn frame.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (!recording) {
            return;
        }
        if (cameraRect == null) {
            cameraRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        }
        float[] matrix = new float[16];
        surfaceTexture.getTransformMatrix(matrix);
        videoRecorder.setTextureId(cameraRect, textureId, matrix);
        videoRecorder.frameAvailable(surfaceTexture);
    }

    public void setTextureBuffer(FloatBuffer textureBuffer) {
        this.textureBuffer = textureBuffer;
    }

    public void setFlippedTextureBuffer(FloatBuffer flippedTextureBuffer) {
        this.flippedTextureBuffer = flippedTextureBuffer;
    }

    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setFilterStrength(float filterStrength) {
        this.filterStrength = filterStrength;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    public void start() {
        videoRecorder.setVideoSaveCallback(new VideoSaveCallback() {
            @Override
            public void onStartRecord() {
            }

            @Override
            public void onFinishRecord(boolean success) {
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
        Point size = new Point(width, height);
        videoRecorder.setOutputPath(name);
        videoRecorder.setPreviewSize(size);
        videoRecorder.setVideoSize(size);
        videoRecorder.setFrameRate(frameRate);
        videoRecorder.setBpp(0.25f);
        videoRecorder.setEglContext(eglContext);
        videoRecorder.startRecording();
        recording = true;
    }

    /**
     * Goes on recording from a new GL surface's context.
     */
    public void resume(EGLContext eglContext) {
        this.eglContext = eglContext;
        cameraRect = null;
        videoRecorder.updateSharedContext(eglContext);
    }

    /**
     * Ends the recorder's threads when the view is done with it; a recording still running is saved.
     */
    public void release() {
        videoRecorder.onDestroy();
    }

    public void stop() {
        recording = false;
        videoRecorder.stopRecording();
        if (cameraRect != null) {
            cameraRect.release(false);
            cameraRect = null;
        }
    }
}
