/*
 * Card that requests its banner itself instead of receiving a ready view. The constructor starts
 * the request through AdvBannerUtils with the item's mid. The banner listener puts the returned
 * view into the item view once it is ready, and forwards banner clicks to the ad listener.
 * bindData does nothing, so rebinding neither reloads nor replaces the banner.
 */
package com.prirara.module.ads.card2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.Pinkamena;
import com.prirara.module.ads.banner.AdvBannerListener;
import com.prirara.module.ads.banner.AdvBannerUtils;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;

import java.util.List;

public final class BannerLoaderCard extends NetworkAdCard {
    private ViewGroup containerView;

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls loadBanner.
     */
    private AdvBannerListener bannerListener = new AdvBannerListener() {
        @Override
        //广告请求成功
        public void bannerSuccess(View contentView) {
        }

        @Override
        //广告请求失败
        public void bannerFailed() {
        }

        @Override
        //广告View就绪，添加到容器中
        public void updateView(AdvData adData, View contentView) {
            if (adData == null || containerView == null || contentView == null) {
                return;
            }
            // A view can have only one parent, so it is removed from its old parent first;
            // otherwise addView would throw IllegalStateException.
            containerView.removeAllViews();
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
            containerView.addView(contentView);
        }

        @Override
        public void bannerClick() {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void bannerOriginalView(AdvData adData, View adView) {
        }
    };

    @Override
    public void setItemData(Object data, Object config) {
        bindData((AdvData) data, (AdvCardConfig) config);
    }

    @Override
    public void showAd() {
        Pinkamena.DianePie();
    }

    public BannerLoaderCard(Context context, View itemView, AdvData adData, AdvCardConfig config) {
        super(itemView, adData, config);
        // Set before loadBanner, so a listener callback has a container to fill.
        containerView = (ViewGroup)itemView;
        // 请求banner广告
        loadBanner(context);
    }

    @Override
    public void bindData(AdvData adData, AdvCardConfig config) {
    }

    @Override
    protected View getNonImageView() {
        return containerView;
    }

    private void loadBanner(Context context) {
        List<AdvData> list = AdvDataHelper.getInstance().getAdvData(context, ((AdvData) itemData).mid);
        // The second entry for this mid, if there is one, is passed as selfData. For example, a
        // list with one entry passes null.
        AdvData selfData = list.size() > 1 ? list.get(1) : null;
        AdvBannerUtils.getInstance(context).requestBannerView(((AdvData) itemData).mid, (AdvData) itemData, selfData, bannerListener);
    }
}
