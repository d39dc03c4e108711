package com.qihoo.mm.camera.download.faceswap.bean;

/**
 * The face of a face-swap item: its picture and the points that the swap engine maps onto.
 */
public class FaceSwapFaceInfo {
    public String imagePath;
    public int[] landmarks;
    public int[] faceBounds;
}
