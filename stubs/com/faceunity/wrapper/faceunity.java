// Stand-in for the FaceUnity Nama face-tracking SDK (native renderer, not available here): a plain renderer that
// keeps item handles, draws no effect (the input texture or image passes through unchanged) and tracks no face.
package com.faceunity.wrapper;

import java.util.HashMap;
import java.util.Map;

public class faceunity {
    private static final Map<Integer, Map<String, Object>> items = new HashMap<>();
    private static int nextItem = 1;

    private static String owner;

    public static synchronized void fuSetup(String packageName) {
        owner = packageName;
    }

    public static synchronized int fuCreateItemFromPackage(byte[] data) {
        if (data == null) {
            return 0;
        }
        int id = nextItem++;
        items.put(id, new HashMap<String, Object>());
        return id;
    }

    public static synchronized int fuItemSetParam(int item, String name, double value) {
        Map<String, Object> params = items.get(item);
        if (params == null) {
            return 0;
        }
        params.put(name, value);
        return 1;
    }

    public static synchronized int fuItemSetParam(int item, String name, String value) {
        Map<String, Object> params = items.get(item);
        if (params == null) {
            return 0;
        }
        params.put(name, value);
        return 1;
    }

    public static synchronized void fuDestroyItem(int item) {
        items.remove(item);
    }

    public static synchronized void fuDestroyAllItems() {
        items.clear();
    }

    public static int fuDualInputToTexture(byte[] img, int tex, int flags, int w, int h, int frameId, int[] items) {
        return tex;
    }

    public static void fuRenderToRgbaImage(byte[] img, int w, int h, int frameId, int[] items) {
    }

    public static int fuIsTracking() {
        return 0;
    }

    public static int fuGetFaceInfo(int face, String name, float[] out) {
        return 0;
    }

    public static int fuGetSystemError() {
        return 0;
    }

    public static void fuOnCameraChange() {
    }

    public static void fuOnDeviceLost() {
    }

    public static void fuCreateEGLContext() {
    }

    public static void fuReleaseEGLContext() {
    }
}
