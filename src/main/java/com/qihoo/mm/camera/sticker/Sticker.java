/*
 * Holds one sticker's metadata as a plain record that is filled in one of three ways: parsed from
 * JSON by Gson, where the keys t_pri and f_pri map to the two priority fields; built field by
 * field from database rows; or created as a placeholder that carries only the fixed promotional
 * id. The theme is loaded lazily: getTheme parses the JSON file at themeDir on first use and
 * caches it. Extra goods data is attached separately through setExtraData.
 */
package com.qihoo.mm.camera.sticker;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.qihoo.mm.camera.bean.Goods;

import java.io.File;

public class Sticker {
    public static final int TYPE_IN_APK = 1;  // 1.内置:源于apk内置资源
    public static final int TYPE_FREE = 2;    // 2.免费
    public static final int TYPE_PAY = 3;       // 3.付费

    public boolean isEmpty = false;

    public String id;
    public String thumbnail;
    public String themeId;       /*所属主题的id*/
    public String themeShortName;//所属主题的短名称
    public String dir; /*sticker文件夹*/
    public int type;  /*主题类型（内置、免费、付费）*/

    public float price;
    public boolean isAdd;
    /**
     * New instances start with source 1, and Gson keeps that default when the JSON has no source
     * key.
     */
    public int source = 1;
    public long addTime; /*添加时间*/
    /**
     * An empty default path makes getTheme return null without touching the file system until a
     * real path is set.
     */
    public String themeDir = ""; /*主题描述文件路径*/
    public String extra1;
    public String extra2;
    public String extra3;

    /**
     * 主题
     */
    private StickerTheme mTheme;
    /**
     * 额外的数据
     */
    private Goods mExtraData;

    /**
     * A sticker holding this id is the promotional placeholder built by createPromotionalSticker.
     */
    private static final String ID_PRO = "id_pro";

    @SerializedName("t_pri")
    public int themePri; /*主题优先级*/

    @SerializedName("f_pri")
    public int stickerPri; /*主题内贴纸优先级*/

    /**
     * Returns null for null or empty input; malformed JSON is not caught here, so Gson's exception
     * reaches the caller.
     */
    public static Sticker fromJson(String json) {
        Sticker STICKER = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            STICKER = gson.fromJson(json, Sticker.class);
        }
        return STICKER;
    }

    /**
     * Only the id is set, so the other fields keep their defaults, for example source 1 and an
     * empty themeDir.
     */
    public static Sticker createPromotionalSticker() {
        Sticker sticker = new Sticker();
        sticker.id = ID_PRO;
        return sticker;
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "isEmpty=" + isEmpty +
                ", id='" + id + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", themeId='" + themeId + '\'' +
                ", themeShortName='" + themeShortName + '\'' +
                ", dir='" + dir + '\'' +
                ", type=" + type +
                ", price=" + price +
                ", isAdd=" + isAdd +
                ", source=" + source +
                ", themePri=" + themePri +
                ", stickerPri=" + stickerPri +
                ", addTime=" + addTime +
                ", extra1='" + extra1 + '\'' +
                ", extra2='" + extra2 + '\'' +
                ", extra3='" + extra3 + '\'' +
                ", themeDir='" + themeDir + '\'' +
                '}';
    }


    public Goods getExtraData() {
        return mExtraData;
    }

    /**
     * A null result is not cached, so a missing or unparsable theme file is read again on every
     * call.
     */
    public StickerTheme getTheme() {
        if (mTheme == null && !TextUtils.isEmpty(themeDir)) {
            // 从本地文件读取
            mTheme = StickerTheme.fromJson(new File(themeDir));
        }
        return mTheme;
    }

    public void setExtraData(Goods extraData) {
        mExtraData = extraData;
    }

}
