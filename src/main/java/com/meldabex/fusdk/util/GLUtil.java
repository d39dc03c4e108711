/*
 * Reads the current framebuffer into a Bitmap and hands it to FrameSaver.captured. capture must
 * run on the thread whose GL context is current, after viewWidth and viewHeight are set. Only
 * glReadPixels happens there; a new thread converts and flips the pixels.
 */
package com.meldabex.fusdk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GLUtil {
    public static int viewWidth;
    public static int viewHeight;

    public static void capture() {

        final int width = viewWidth;
        final int height = viewHeight;

        final ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        // asIntBuffer starts at the buffer's current position, so the position is reset to the
        // first pixel.
        buf.rewind();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] pixelArray = new int[width * height];
                buf.asIntBuffer().get(pixelArray);
                // 交换R和B通道
                for (int i = 0; i < pixelArray.length; i++) {
                    int pix = pixelArray[i];
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    pixelArray[i] = pix1;
                }
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(pixelArray, width, height, Bitmap.Config.ARGB_8888);
                    Matrix matrix = new Matrix();
                    // glReadPixels starts at the bottom row, so the image is flipped vertically.
                    matrix.postScale(1, -1);   //镜像翻转
                    Bitmap reversedBitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            width, height,
                            matrix,
                            true);
                    bitmap.recycle();
                    bitmap = reversedBitmap;
                } catch (Throwable e) {
                }
                FrameSaver.captured(bitmap);
            }
        });
        thread.start();

    }
}
