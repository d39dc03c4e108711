/*
 * Records mono 16-bit PCM from the microphone and encodes it as AAC-LC with MediaCodec, building
 * on AudioEncoder. createFormat describes the stream, and configureCodec creates the codec if
 * needed and configures it. onStart launches a RecordThread that runs recordLoop. recordLoop reads
 * 1024-byte chunks and passes each one to the inherited encode with a getPresentationTimeUs
 * timestamp, then to drain. The loop stops once the inherited capturing flag or isRunning turns
 * false.
 */
package com.evrovo.xcamera.xfilter.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacEncoder extends AudioEncoder {

    /**
     * Returns the first encoder that supports the given MIME type, or null.
     */
    private static final MediaCodecInfo findEncoder(final String mimeType) {
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            // Decoders are skipped, so only an encoder for the MIME type can match.
            if (codecInfo.isEncoder()) {
                final String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    private int sampleRate;
    private int bitRate;
    public AacEncoder(final String outputPath, final EncoderListener listener, int sampleRate, int bitRate) {
        super(outputPath, 1, listener);
        // Values below 1, including the -1 passed by the two-argument constructor, fall back to
        // 44100 Hz and 64000 bps.
        this.sampleRate = sampleRate < 1 ? 44100 : sampleRate;
        this.bitRate = bitRate < 1 ? 64000 : bitRate;
    }

    public AacEncoder(final String outputPath, final EncoderListener listener) {
        this(outputPath, listener, -1, -1);
    }

    @Override
    protected MediaFormat createFormat() throws IOException {
        final MediaCodecInfo audioCodecInfo = findEncoder("audio/mp4a-latm");
        // When the device has no AAC encoder, the method returns a null format instead of
        // throwing.
        if (audioCodecInfo == null) {
            return null;
        }
        final MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        return format;
    }

    @Override
    protected MediaCodec configureCodec(MediaCodec codec, final MediaFormat format) throws IOException {
        // A codec is created only when null is passed; otherwise the given codec is configured as
        // it is.
        if (codec == null) {
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    private RecordThread recordThread = null;

    @Override
    protected void onStart() {
        super.onStart();
        // The guard stops a second thread from starting while the reference is set; because onStop
        // clears it, a later start launches a fresh thread.
        if (recordThread == null) {
            recordThread = new RecordThread();
            recordThread.start();
        }
    }

    @Override
    protected void onStop() {
        // Neither interrupts nor joins the thread; the loop ends on its own when capturing or
        // isRunning turns false.
        recordThread = null;
    }



    private final class RecordThread extends Thread {
        @Override
        public final void run() {
            try {
                // Any exception from the loop is swallowed, and the thread simply ends.
                recordLoop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads PCM from the microphone and feeds it to the encoder while capturing.
     */
    private void recordLoop() {
        // Raised to urgent-audio priority for the capture; the outer finally restores the default
        // priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            final int min_buffer_size = AudioRecord.getMinBufferSize(
                    sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int buffer_size = 25600;
            // Example: a minimum of 30000 bytes gives (29+1)*1024*2 = 61440; otherwise 25600 bytes
            // is used.
            if (buffer_size < min_buffer_size)
                buffer_size = ((min_buffer_size / 1024) + 1) * 1024 * 2;

            AudioRecord audioRecord = null;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, buffer_size);
                // Returns before recording if the recorder failed to initialize or capturing
                // already ended; the finally still releases the recorder.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED || !capturing)
                    return;
                // 1024 bytes hold 512 16-bit mono samples per read.
                final ByteBuffer buf = ByteBuffer.allocateDirect(1024);
                int readBytes;
                audioRecord.startRecording();
                try {
                    for (; capturing && isRunning();) {
                        // read audio datas from internal mic
                        buf.clear();
                        readBytes = audioRecord.read(buf, 1024);
                        // read returns a negative error code or zero when it has no data, and only
                        // positive counts are encoded.
                        if (readBytes > 0) {
                            // set audio data to encoder
                            encode(buf, readBytes, getPresentationTimeUs());
                            drain();
                        }
                    }
                    // A final drain after the loop collects the output still pending in the
                    // encoder.
                    drain();
                } finally {
                    // Stopping sits in a finally block so the recorder stops even if encode or
                    // drain throws; release then follows in the outer finally.
                    audioRecord.stop();
                }
            } finally {
                if (audioRecord != null)
                    audioRecord.release();
            }
        } catch (final Exception e) {
        } finally {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        }
    }

}
