/*
 * Pairs a category string with the face swap groups listed under it.
 */
package com.qihoo.mm.camera.bean;

import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;

import java.util.List;

public class FaceSwapGroupList {
    public String category;

    public List<FaceSwapGroup> groups;
}
