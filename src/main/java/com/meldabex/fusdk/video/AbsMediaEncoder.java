package com.meldabex.fusdk.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An encoder that drains its MediaCodec on its own thread into an intermediate file in the base
 * directory (its output format first, then each sample), which MediaMovieBuilder muxes into the
 * movie. mType 0 is video, 1 audio.
 */
public abstract class AbsMediaEncoder implements Runnable {
    static final String[] FORMAT_KEYS = {MediaFormat.KEY_WIDTH, MediaFormat.KEY_HEIGHT,
            MediaFormat.KEY_SAMPLE_RATE, MediaFormat.KEY_CHANNEL_COUNT};

    public final int mType;
    protected final String baseDir;
    protected final MediaEncoderListener listener;
    protected MediaCodec codec;
    protected volatile boolean stopping;
    private Thread drainThread;

    protected AbsMediaEncoder(String baseDir, MediaEncoderListener listener, int type) {
        this.baseDir = baseDir;
        this.listener = listener;
        this.mType = type;
    }

    static File trackFile(String baseDir, int type) {
        return new File(baseDir, type == 0 ? "video.trk" : "audio.trk");
    }

    /**
     * Creates and configures the codec.
     */
    public abstract void prepare() throws IOException;

    /**
     * Ends the input; the drain thread then sees the end of stream.
     */
    protected abstract void signalEndOfInput();

    public void resume() {
        new File(baseDir).mkdirs();
        codec.start();
        drainThread = new Thread(this, "MediaEncoder" + mType);
        drainThread.start();
        listener.onResume(this);
    }

    public void frameAvailableSoon() {
    }

    public void stop() {
        stopping = true;
        signalEndOfInput();
        try {
            drainThread.join(3000);
        } catch (InterruptedException ignored) {
        }
        listener.onStopped(this);
    }

    public void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(trackFile(baseDir, mType))))) {
            while (true) {
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    writeFormat(out, codec.getOutputFormat());
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        byte[] bytes = new byte[info.size];
                        data.position(info.offset);
                        data.get(bytes);
                        out.writeBoolean(true);
                        out.writeInt(info.flags);
                        out.writeLong(info.presentationTimeUs);
                        out.writeInt(bytes.length);
                        out.write(bytes);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            out.writeBoolean(false);
        } catch (Exception e) {
            Log.e("AbsMediaEncoder", "Writing track " + mType + " failed; track file is incomplete", e);
        }
    }

    private static void writeFormat(DataOutputStream out, MediaFormat format) throws IOException {
        out.writeUTF(format.getString(MediaFormat.KEY_MIME));
        for (String key : FORMAT_KEYS) {
            out.writeInt(format.containsKey(key) ? format.getInteger(key) : -1);
        }
        for (int i = 0; i < 2; i++) {
            ByteBuffer csd = format.getByteBuffer("csd-" + i);
            byte[] bytes = new byte[csd == null ? 0 : csd.remaining()];
            if (csd != null) {
                csd.duplicate().get(bytes);
            }
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }
}
