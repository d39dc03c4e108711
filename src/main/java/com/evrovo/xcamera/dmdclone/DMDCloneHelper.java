/*
 * Static native bindings that DMDManager calls only from its worker thread, passing frames, taps
 * and presses together with the int arrays that it then hands to its listener as results. Each
 * call returns an int, and DMDManager treats any positive value as an error.
 */
package com.evrovo.xcamera.dmdclone;

public class DMDCloneHelper {

    static {
        System.loadLibrary("opencv_info");
        System.loadLibrary("opencv_java");

        System.loadLibrary("dmdclone");
    }

    /**
     * DMDManager derives force_portrait from the mirror flag and the camera rotation before
     * calling this.
     */
    public static native int init(int w, int h, boolean mirror, boolean force_portrait);

    public static native int onFrame(byte[] imageProxy, int[] previewBuffer, int[] cameraTex);

    public static native int onOk(int[] previewBuffer, int[] imageBuffer, int[] cameraTex);

    public static native int onCancel();

    public static native int onPictureClick(int x, int y, int[] imageBuffer);

    public static native int onPictureDoubleClick(int x, int y, int[] imageBuffer);

    public static native int onPictureLongPressDown(int x, int y, int[] imageBuffer);

    public static native int onPictureLongPressUp(int x, int y, int[] imageBuffer);

    public static native int onPicturePressDown(int x, int y,long time ,int[] imageBuffer);

    public static native int onPicturePressUp(int[] imageBuffer);

    public static native int dump();
}
