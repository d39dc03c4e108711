/*
 * Describes one store entry: its text, image links, download zip, counters, price and sub-filters,
 * plus checks on its type string.
 */
package com.qihoo.mm.camera.bean;

import java.util.List;

public class FilterItem {
    public String id;
    public String description;
    public String icon;
    public String img;
    public String thumbnail;
    public String title;
    public String url;
    public String type;
    public String setId;
    public String zip;
    public List<String> tags;
    public int num;
    public String likeNum;
    public String buyNum;
    public float price;
    public List<Subfilter> subfilters;

    /**
     * These type checks exclude each other: at most one of filter, sticker, collage or vip is
     * true, and none is true for a null or other type.
     */
    public boolean isFilter() {
        return "filter".equals(type);
    }

    public boolean isSticker() {
        return "sticker".equals(type);
    }

    public boolean isCollage() {
        return "collage".equals(type);
    }

    /**
     * Reads only this item's type string, unlike Goods.isVipUser, which asks VipUtil about the
     * user.
     */
    public boolean isVip() {
        return "vip".equals(type);
    }
}
