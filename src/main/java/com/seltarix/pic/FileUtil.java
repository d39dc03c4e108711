/*
 * Reads a whole file into a byte array and writes a byte array to a file, as static helpers that
 * catch every exception themselves. Failures show only as a null array or a false result, and the
 * streams are closed in finally blocks.
 */
package com.seltarix.pic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * Returns null if the file cannot be opened or sized.
     */
    public static byte[] readFile(File file) {

        byte[] buff = null;

        FileChannel channel = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            channel = inputStream.getChannel();

            // The array is sized from the channel's length, cast to int, and filled by one read
            // into a wrapped buffer.
            buff = new byte[(int) channel.size()];
            channel.read(ByteBuffer.wrap(buff));
        } catch (Exception ex) {

        } finally {

            // The channel and stream are closed in separate guarded blocks, so one close failing
            // doesn't skip the other.
            if (channel != null)
                try {
                    channel.close();
                } catch (IOException e) {
                }

            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                }

        }

        return buff;
    }


    /**
     * Returns false for null data, leaving the file untouched, or when opening or writing throws.
     */
    public static boolean writeFile(byte[] data, File file) {
        boolean success = false;

        if (data != null) {
            FileOutputStream outputStream = null;

            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(data);
                // Set right after the write, so a later failing flush or close still reports
                // success.
                success = true;

            } catch (Exception ex) {

            } finally {

                if (outputStream != null) {

                    try {
                        outputStream.flush();
                    } catch (Exception ex) {
                    }

                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }


        }

        return success;
    }

}
