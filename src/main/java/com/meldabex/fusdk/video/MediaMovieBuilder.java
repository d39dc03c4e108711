package com.meldabex.fusdk.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Muxes the encoders' intermediate track files in the base directory into an MP4 at the output
 * path, then deletes them.
 */
public class MediaMovieBuilder {
    public interface TLMediaMovieBuilderCallback {
        void onFinished(String outputPath);

        void onError(Exception e);
    }

    private final String baseDir;
    private final String outputPath;

    public MediaMovieBuilder(String baseDir, String outputPath) {
        this.baseDir = baseDir;
        this.outputPath = outputPath;
    }

    public void build(TLMediaMovieBuilderCallback callback) {
        MediaMuxer muxer = null;
        DataInputStream[] inputs = new DataInputStream[2];
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[2];
            for (int type = 0; type < 2; type++) {
                inputs[type] = new DataInputStream(new BufferedInputStream(
                        new FileInputStream(AbsMediaEncoder.trackFile(baseDir, type))));
                tracks[type] = muxer.addTrack(readFormat(inputs[type]));
            }
            muxer.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int type = 0; type < 2; type++) {
                DataInputStream in = inputs[type];
                while (in.readBoolean()) {
                    int flags = in.readInt();
                    long pts = in.readLong();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    info.set(0, bytes.length, pts, flags);
                    muxer.writeSampleData(tracks[type], ByteBuffer.wrap(bytes), info);
                }
            }
            muxer.stop();
            callback.onFinished(outputPath);
        } catch (Exception e) {
            callback.onError(e);
        } finally {
            for (DataInputStream in : inputs) {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            AbsMediaEncoder.trackFile(baseDir, 0).delete();
            AbsMediaEncoder.trackFile(baseDir, 1).delete();
        }
    }

    private static MediaFormat readFormat(DataInputStream in) throws IOException {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, in.readUTF());
        for (String key : AbsMediaEncoder.FORMAT_KEYS) {
            int value = in.readInt();
            if (value >= 0) {
                format.setInteger(key, value);
            }
        }
        for (int i = 0; i < 2; i++) {
            byte[] csd = new byte[in.readInt()];
            in.readFully(csd);
            if (csd.length > 0) {
                format.setByteBuffer("csd-" + i, ByteBuffer.wrap(csd));
            }
        }
        return format;
    }
}
