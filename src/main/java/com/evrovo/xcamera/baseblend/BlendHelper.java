/*
 * Exposes static native methods backed by three libraries that load when the class is first
 * initialized. Every call returns an int, and several take int arrays supplied by the caller, such
 * as texture or face data.
 */
package com.evrovo.xcamera.baseblend;

public class BlendHelper {
    static {
        // Libraries load once, in this order. If one is missing, the UnsatisfiedLinkError ends
        // class initialization, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("opencv_info");
        System.loadLibrary("opencv_java");
        System.loadLibrary("oldify");
    }

    public static native int init(int width, int height, int[] resultTexture);

    public static native int setupFrame(int width, int height);

    public static native int onDrawFrame();

    public static native int dump();

    public static native int faceDetect(int numFace, int flag, byte[] frame, int[] data, int[] facePoint, int[] texture);

    public static native int ageAdjust(int ageLevel);

    public static native int faceAdjust(int[] faceData);

    public static native int loadRetImg(int[] texture);

    public static native int swapFace(int facadeTexture, int targetTexture, int[] resultTexture, int[] faceData, int[] facePoint, int phase, int camera, int[] targetFaceData, int[] targetFacePoint);
}
