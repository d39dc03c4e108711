/*
 * Lists the screens and entry points that a photo flow can be started from, one constant for each.
 */
package com.qihoo.mm.camera.album;

public enum PhotoFromType {
    /**
     * 首页进入选择照片
     */
    FROM_HOME,

    /**
     * 首页相册墙界面
     */
    FROM_HOME_GALLARY,

    /**
     * 拍照界面
     */
    FROM_CAMERA,

    /**
     * 首页智能锁进入
     */
    FROM_SMART_LOCK,

    /**
     * 快捷方式
     */
    FROM_SHORT_CUT,

    FROM_BODY,
    /**
     * 首页Oldify
     */
    FROM_OLDIFY,

    /**
     * 首页Challenge
     */
    FROM_CHALLENGE,

    /**
     * 首页faceswap
     */
    FROM_FACE_SWAP,
}
