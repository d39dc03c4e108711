/*
 * Card model for the home list: a type constant plus an untyped payload that callers read back
 * through an unchecked generic getter. Static factories build each card kind. Goods cards are made
 * one per ContentItem, and the banner card wraps the given list. The navigation, no-data, loading
 * and new-photos factories leave data null.
 */
package com.qihoo.mm.camera.home;

import com.qihoo.mm.camera.bean.ContentItem;
import com.qihoo.mm.camera.bean.FilterItem;
import com.qihoo.mm.camera.utils.vip.VipUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row in the home list. What data holds depends on cardType: the ContentItem list for the goods
 * (hot effects) card, List<FilterItem> for banner cards, and null for the navigation, no-data, loading and new-photos
 * cards. Serializing a card only works when data is itself serializable.
 */
public class HomeListCard implements Serializable {

    /**
     * Types run from 1 to 7; a card built without a factory or setCardType keeps 0, which matches
     * none of them.
     */
    public static final int CARD_TYPE_BANNER = 1;
    public static final int CARD_TYPE_NAVIGATION = 2;
    public static final int CARD_TYPE_GOODS = 3;
    public static final int CARD_TYPE_ADV = 4;
    public static final int CARD_TYPE_NO_DATA = 5;
    public static final int CARD_TYPE_LOADING = 6;
    public static final int CARD_TYPE_NEW_PHOTOS = 7;

    private int cardType;
    /**
     * Payload whose runtime type depends on cardType; nothing here checks that the two agree.
     */
    private Object data;

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * The cast is unchecked, so a wrong target type fails at the caller's assignment, not here.
     * Example: a banner card holding List<FilterItem> read into a ContentItem variable throws
     * ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public <V> V getData() {
        return (V) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Keeps the order of the input. Each goods card holds a single ContentItem; an empty list
     * gives an empty result, and a null list throws NullPointerException in the loop.
     */
    public static List<HomeListCard> createGoodsCardList(List<ContentItem> goodsInfoList) {
        List<HomeListCard> cardList = new ArrayList<>();
        for (ContentItem goodsInfo : goodsInfoList) {
            HomeListCard homeCard = new HomeListCard();
            homeCard.data = goodsInfo;
            homeCard.cardType = CARD_TYPE_GOODS;
            cardList.add(homeCard);
        }
        return cardList;
    }

    public static HomeListCard createAdvCard(int type) {
        if (type >= 1 && type <= 5) {
            if (!VipUtil.isVip()) {
                int cardId = -1;

                switch (type) {
                    case 1:
                        cardId = 346;
                        break;
                    case 2:
                        cardId = 382;
                        break;
                    case 3:
                        cardId = 460;
                        break;
                    case 4:
                        cardId = 461;
                        break;
                    case 5:
                        cardId = 462;
                        break;
                    default:
                        break;
                }

                return null;
            }
        }

        return null;
    }

    public static HomeListCard createBannerCard(List<FilterItem> bannerInfoList) {
        HomeListCard homeCard = new HomeListCard();
        // The list is stored by reference, so later changes to it show through this card.
        homeCard.data = bannerInfoList;
        homeCard.cardType = CARD_TYPE_BANNER;
        return homeCard;
    }

    public static HomeListCard createNavigationCard() {
        HomeListCard homeCard = new HomeListCard();
        homeCard.cardType = CARD_TYPE_NAVIGATION;
        return homeCard;
    }

    public static HomeListCard createNoDataCard() {
        HomeListCard homeCard = new HomeListCard();
        homeCard.cardType = CARD_TYPE_NO_DATA;
        return homeCard;
    }

    public static HomeListCard createLoadingCard() {
        HomeListCard homeCard = new HomeListCard();
        homeCard.cardType = CARD_TYPE_LOADING;
        return homeCard;
    }

    public static HomeListCard createNewPhotosCard() {
        HomeListCard homeCard = new HomeListCard();
        homeCard.cardType = CARD_TYPE_NEW_PHOTOS;
        return homeCard;
    }

    @Override
    public String toString() {
        // Prints data through its own toString; a null payload appears as "null".
        final StringBuilder sb = new StringBuilder("HomeCard{");
        sb.append("cardType=").append(cardType);
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
