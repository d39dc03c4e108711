/*
 * Builds ad card views from AdvData by handing each item to the card package's factory, choosing
 * either by AdvCardType or by a layout resource id. The MID-based methods first fetch the data
 * list from AdvDataHelper. Single-view lookups use only the first item, and list lookups build one
 * view per item. Context and config pass through unchanged.
 */
package com.prirara.module.ads.keep;

import android.content.Context;

import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告卡片工厂
 *
 */
public class AdvCardFactory {

    /**
     * Pass-through only: the card package's factory picks the view for the given type.
     */
    @Deprecated
    public static IContract.IAdvView<AdvData, AdvCardConfig> createAdvCardView(Context context,
                                                                               AdvData data,
                                                                               AdvCardType type,
                                                                               AdvCardConfig config) {
        return com.prirara.module.ads.card.AdvCardFactory.createCardView(context, data, type, config);
    }

    @Deprecated
    public static IContract.IAdvView<AdvData, AdvCardConfig> getAdCardView(Context context,
                                                                           int mid,
                                                                           AdvCardType type,
                                                                           AdvCardConfig config) {
        // Only the first entry is turned into a view; a null or empty list returns null.
        List<AdvData> dataList = AdvDataHelper.getInstance().getAdvData(context, mid);
        if (dataList != null && dataList.size() > 0) {
            return com.prirara.module.ads.card.AdvCardFactory.createCardView(context, dataList.get(0), type, config);
        }
        return null;
    }

    @Deprecated
    public static List<IContract.IAdvView<AdvData, AdvCardConfig>> getAdvCardViewsByMid(Context context, int mid,
                                                                                        AdvCardType type,
                                                                                        AdvCardConfig config) {
        List<IContract.IAdvView<AdvData, AdvCardConfig>> views = new ArrayList<>();
        IContract.IAdvView<AdvData, AdvCardConfig> itemView;
        List<AdvData> dataList = AdvDataHelper.getInstance().getAdvData(context, mid);
        // A null data list is treated as empty, so the method returns an empty list instead of
        // null.
        for (AdvData data : dataList != null ? dataList : new ArrayList<AdvData>()) {
            itemView = com.prirara.module.ads.card.AdvCardFactory.createCardView(context, data, type, config);
            // Items the card factory cannot build a view for are skipped, so the result may hold
            // fewer views than there are data items. For example, three data items where one
            // yields null give back two views.
            if (itemView != null) {
                views.add(itemView);
            }
        }
        return views;
    }

    /**
     * Same as getAdvCardViewsByMid, but every card is built with the given layout instead of one
     * chosen by AdvCardType.
     */
    public static List<IContract.IAdvView<AdvData, AdvCardConfig>> getAdCardViews(Context context, int mid,
                                                                                  AdvCardConfig config,
                                                                                  int layoutId) {
        List<IContract.IAdvView<AdvData, AdvCardConfig>> views = new ArrayList<>();
        IContract.IAdvView<AdvData, AdvCardConfig> itemView;
        List<AdvData> dataList = AdvDataHelper.getInstance().getAdvData(context, mid);
        for (AdvData data : dataList != null ? dataList : new ArrayList<AdvData>()) {
            // The same layoutId is used for every item, so all cards share one layout whatever
            // their data.
            itemView = com.prirara.module.ads.card.AdvCardFactory.createCardViewForSid(context, data, config, layoutId);
            if (itemView != null) {
                views.add(itemView);
            }
        }
        return views;
    }
}
