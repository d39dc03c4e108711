package com.qihoo.mm.camera.ui.store.banner;

import com.qihoo.mm.camera.bean.FilterItem;
import com.qihoo.mm.camera.bean.Goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One store banner: its picture, its type (1 filter, 2 sticker, 3 collage, 4 VIP) and the goods it
 * opens.
 */
public class Banner implements Serializable {
    private final int type;
    private final String image;
    private final Goods data;

    public Banner(int type, String image, Goods data) {
        this.type = type;
        this.image = image;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public Serializable getData() {
        return data;
    }

    public boolean isVip() {
        return type == 4;
    }

    /**
     * Banners from the parsed banner items, which hold the goods fields under the names
     * HomeConfigParser.parseBanner gives them. Items of an unknown type are left out.
     */
    public static ArrayList<Banner> bannerItemToBanner(List<FilterItem> items) {
        ArrayList<Banner> banners = new ArrayList<>();
        for (FilterItem item : items) {
            int type = item.isFilter() ? 1 : item.isSticker() ? 2 : item.isCollage() ? 3 : item.isVip() ? 4 : 0;
            if (type == 0) {
                continue;
            }
            Goods goods = new Goods();
            goods.id = item.thumbnail;
            goods.set_id = item.title;
            goods.name = item.description;
            goods.des = item.img;
            goods.price = item.price;
            goods.breviary = item.url;
            goods.img = item.buyNum;
            goods.num = item.num;
            goods.zip = item.likeNum;
            goods.other = item.setId;
            goods.imgs_base = item.zip;
            goods.imgs_name = item.tags;
            goods.imgs_subfilter = item.subfilters;
            banners.add(new Banner(type, item.icon, goods));
        }
        return banners;
    }
}
