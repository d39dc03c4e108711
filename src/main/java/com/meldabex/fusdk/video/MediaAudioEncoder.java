package com.meldabex.fusdk.video;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder fed from the microphone (44.1 kHz mono) on its own thread.
 */
public class MediaAudioEncoder extends AbsMediaEncoder {
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord audioRecord;
    private Thread captureThread;
    private long startNanos;

    public MediaAudioEncoder(String baseDir, MediaEncoderListener listener) {
        super(baseDir, listener, 1);
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096));
        listener.onPrepared(this);
    }

    @Override
    public void resume() {
        super.resume();
        startNanos = System.nanoTime();
        audioRecord.startRecording();
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = new byte[2048];
                while (true) {
                    int index = codec.dequeueInputBuffer(10000);
                    if (index < 0) {
                        continue;
                    }
                    long pts = (System.nanoTime() - startNanos) / 1000;
                    if (stopping) {
                        codec.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    }
                    ByteBuffer input = codec.getInputBuffer(index);
                    input.clear();
                    int read = Math.max(0, audioRecord.read(pcm, 0, Math.min(pcm.length, input.remaining())));
                    input.put(pcm, 0, read);
                    codec.queueInputBuffer(index, 0, read, pts, 0);
                }
            }
        }, "AudioCapture");
        captureThread.start();
    }

    @Override
    protected void signalEndOfInput() {
        try {
            captureThread.join(1000);
        } catch (InterruptedException ignored) {
        }
        audioRecord.stop();
    }

    @Override
    public void release() {
        super.release();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
