/*
 * Fixed catalogue of built-in effect stickers. Each entry pairs an icon resource id with an asset
 * file name and an avatar-mode flag; NONE has icon 0 and the placeholder name "none".
 */
package com.qihoo.mm.camera.download.dysticker.bean;

import com.qihoo.mm.camera.R;

public enum FaceUnityDynamicSticker {

    NONE(0, "none", false),
    GUFENG(R.mipmap.fu_gufeng_zh, "fu_gufeng_zh.bundle", false),
    HEZ(R.mipmap.fu_hez_ztt, "fu_hez_ztt.bundle", false),
    ITEM0204(R.mipmap.fu_item0204, "rabbit.mp3", false),
    BG_SEG(R.mipmap.fu_bgseg, "watermelon.bundle", false),
    MATIANYU(R.mipmap.fu_matianyu, "matianyu.bundle", false),
    LIXIAOLONG(R.mipmap.fu_lixiaolong, "lixiaolong.bundle", true),
    MOOD(R.mipmap.fu_mood, "grass.mp3", false),
    YUGUAN(R.mipmap.fu_yuguan, "yuguan.mp3", false);

    public String value;
    public int iconId;
    /**
     * Only LIXIAOLONG sets avatarMode to true.
     */
    public boolean avatarMode;

    FaceUnityDynamicSticker(int iconId, String value, boolean avatarMode) {
        this.value = value;
        this.iconId = iconId;
        this.avatarMode = avatarMode;
    }


}
