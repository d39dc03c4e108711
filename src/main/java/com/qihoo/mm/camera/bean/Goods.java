/*
 * Serializable record of one purchasable goods item, with store pricing, download and image
 * fields. It decides from its ids, its price and the user's VIP state whether it needs a paid
 * purchase or whether the user is a VIP. Its currency fields start at an N/A marker and count as
 * unset until they are replaced.
 */
package com.qihoo.mm.camera.bean;

import android.text.TextUtils;

import com.qihoo.mm.camera.utils.vip.VipUtil;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {

    public String id;
    public String set_id;
    public String name;
    public String des;
    public float price;
    public String breviary;
    public String img;
    public int num;
    public String zip;
    public String other;
    public boolean isBuy;
    public String imgs_base;
    public List<String> imgs_name;
    public List<Subfilter> imgs_subfilter;
    public String like_num;
    public String buy_num;
    /**
     * Starts as the N/A marker; isPriceCurrencyInvalid treats that marker, null and empty the same
     * way.
     */
    public String priceCurrency = PRICE_CURRENCY_NA;
    public int coin;
    // InAPP item detail
    public long mPriceAmountMicros;
    /**
     * Starts as the same N/A marker as priceCurrency.
     */
    public String mPriceCurrencyCode = PRICE_CURRENCY_NA;

    /**
     * Marker meaning no currency is known. The instance initialisers above may use it before its
     * declaration because it is a static constant.
     */
    public static final String PRICE_CURRENCY_NA = "N/A";

    @Override
    public String toString() {
        return "Goods{" +
                "id='" + id + '\'' +
                ", set_id='" + set_id + '\'' +
                ", name='" + name + '\'' +
                ", des='" + des + '\'' +
                ", price=" + price +
                ", breviary='" + breviary + '\'' +
                ", img='" + img + '\'' +
                ", num=" + num +
                ", zip='" + zip + '\'' +
                ", other='" + other + '\'' +
                ", isBuy=" + isBuy +
                ", imgs_base='" + imgs_base + '\'' +
                ", imgs_name=" + imgs_name +
                ", imgs_subfilter=" + imgs_subfilter +
                ", like_num='" + like_num + '\'' +
                ", buy_num='" + buy_num + '\'' +
                ", priceCurrency='" + priceCurrency + '\'' +
                ", mPriceAmountMicros=" + mPriceAmountMicros +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                '}';
    }

    /**
     * Needs a non-empty id and set_id, a non-VIP user and a positive price. For a non-VIP user,
     * price 0.99 gives true and price 0 gives false.
     */
    public boolean needPurchaseByGp() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(set_id) && !VipUtil.isVip() && price > 0;
    }

    /**
     * Ignores the price, so any item with both ids set returns true while VipUtil reports a VIP
     * user. With the same VIP answer, it and needPurchaseByGp are never both true.
     */
    public boolean isVipUser() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(set_id) && VipUtil.isVip();
    }

    /**
     * True when priceCurrency is null, empty or still the N/A marker.
     */
    public boolean isPriceCurrencyInvalid() {
        return TextUtils.isEmpty(priceCurrency) || PRICE_CURRENCY_NA.equals(priceCurrency);
    }
}
