/*
 * Places ad card views into list row containers and reuses each built view across binds through a
 * cache keyed by the ad data's hash code. destroyAd releases every cached view and empties the
 * cache.
 */
package com.prirara.module.ads.keep;

import android.support.v4.util.ArrayMap;
import android.view.ViewGroup;

import com.prirara.module.ads.AdsLogTags;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.init.MagicSdk;

/**
 * Recycler 列表适配器
 *
 */
public class RecyclerAdapter implements AdsLogTags {

    /**
     * Keyed by AdvData.hashCode(), so two data objects with equal hash codes share one cached
     * view.
     */
    private ArrayMap<Integer, IContract.IAdvView<AdvData, AdvCardConfig>> viewCache = new ArrayMap<>();

    public RecyclerAdapter() {

    }

    public IContract.IAdvView onBindViewHolder(ViewGroup viewGroup, AdvData advData, AdvCardConfig config, AdvCardType cardType) {
        IContract.IAdvView<AdvData, AdvCardConfig> view = viewCache.get(advData.hashCode());
        if (view != null) {
            // A cached view may still sit in an earlier row. Its old parent is emptied so the view
            // can be added to the new container, and any other children of that parent are removed
            // with it.
            ViewGroup parent = (ViewGroup) view.getItemView().getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            view = MagicAds.getAdCardView(MagicSdk.getAppContext(), advData, cardType, config);
        }
        if (view != null) {
            // Data is rebound on every call, even on a cache hit, so a reused view shows the
            // latest data and config.
            view.setItemData(advData, config);
            viewGroup.removeAllViews();
            viewGroup.addView(view.getItemView());
            viewCache.put(advData.hashCode(), view);
        }
        return view;
    }

    public IContract.IAdvView onBindViewHolder(ViewGroup viewGroup, AdvData advData, AdvCardConfig config, int layoutId) {
        IContract.IAdvView<AdvData, AdvCardConfig> view = viewCache.get(advData.hashCode());
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getItemView().getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            view = MagicAds.getAdCardView(MagicSdk.getAppContext(), advData, config, layoutId);
        }
        if (view != null) {
            view.setItemData(advData, config);
            viewGroup.removeAllViews();
            viewGroup.addView(view.getItemView());
            viewCache.put(advData.hashCode(), view);
        }
        return view;
    }

    /**
     * After this call, later binds rebuild their views, because the cache is empty.
     */
    public void destroyAd() {
        for (IContract.IAdvView<AdvData, AdvCardConfig> view : viewCache.values()) {
            if (view != null) {
                view.destroyAd();
            }
        }
        viewCache.clear();
    }
}
