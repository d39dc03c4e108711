/*
 * One page of store goods, split into filter, sticker and collage lists with a count for each,
 * plus banners, a title and a status.
 */
package com.qihoo.mm.camera.bean;

import java.util.List;

public class GoodsPage {
    public int status;
    public List<Goods> stickerGoods;
    public int filterCount;
    public List<Goods> collageGoods;
    public int stickerCount;
    public int collageCount;
    public List<Goods> filterGoods;
    public int bannerCount;
    public String title;
    public List<FilterItem> banners;


    /**
     * Prints only the banner, filter and sticker counts; the collage count, the lists, the status
     * and the title are left out.
     */
    @Override
    public String toString() {
        String result = "bannerCount=" + bannerCount + "\n";
        result += "  filterCount=" + filterCount + "\n";
        result += "  stickerCount=" + stickerCount+ "\n";
        return result;
    }
}
