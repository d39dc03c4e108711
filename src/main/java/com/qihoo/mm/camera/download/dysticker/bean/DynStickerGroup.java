/*
 * Plain data holder for a group of dynamic stickers: descriptive fields, a zip URL, the list of
 * sticker items it contains, and flags for selection and newness.
 */
package com.qihoo.mm.camera.download.dysticker.bean;

import java.util.List;

public class DynStickerGroup {
    public String id;
    public String name;
    public String description;
    public DataType dataType;
    public String iconImg;
    public String likeNum;
    public String setId;
    public String zipUrl;
    public String downNum;


    public List<DynStickerItem> dataList;

    public boolean selected = false;
    public boolean hasNew;

    @Override
    public String toString() {
        // The empty string is used when dataList is null or empty, so the output then shows
        // dataList='' rather than null or [].
        String str = "";
        if (dataList != null && !dataList.isEmpty()) {
            str = dataList.toString();
        }
        return "DynSticker{" +
                ", set_id='" + setId + '\'' +
                ", name='" + name + '\'' +
                ", des='" + description + '\'' +
                ", down_num=" + downNum +
                ", like_num='" + likeNum + '\'' +
                ", icon_img='" + iconImg + '\'' +
                ", dataList='" + str + '\'' +
                '}';
    }

    public enum DataType {
        Local, Set, My, New;
    }

}
