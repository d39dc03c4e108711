package com.meldabex.fusdk.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 encoder fed through its input surface.
 */
public class MediaVideoEncoder extends AbsMediaEncoder {
    private int width;
    private int height;
    private int frameRate;
    private int iFrameInterval;
    private float bpp;
    private Surface inputSurface;

    public MediaVideoEncoder(String baseDir, MediaEncoderListener listener) {
        super(baseDir, listener, 0);
    }

    /**
     * @param iFrameInterval seconds between key frames; below 1 means 1
     * @param bpp            bits per pixel, which with the size and frame rate gives the bit rate
     */
    public void setFormat(int width, int height, int frameRate, int iFrameInterval, float bpp) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.iFrameInterval = Math.max(1, iFrameInterval);
        this.bpp = bpp;
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (bpp * frameRate * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        listener.onPrepared(this);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    protected void signalEndOfInput() {
        codec.signalEndOfInputStream();
    }
}
