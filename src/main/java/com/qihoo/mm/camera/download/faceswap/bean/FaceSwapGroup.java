package com.qihoo.mm.camera.download.faceswap.bean;

import java.util.List;

/**
 * A set of face-swap faces as the server lists it (set_id, set_name, sub). The editor adds two
 * groups of its own, "hot" (-1) and "my" (-2).
 */
public class FaceSwapGroup {

    public enum Type {
        SET
    }

    public String setId;
    public String setName;
    public Type type;
    public List<FaceSwapItem> items;
}
