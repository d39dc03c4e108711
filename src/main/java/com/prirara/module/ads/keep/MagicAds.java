package com.prirara.module.ads.keep;

import android.content.Context;

import com.prirara.module.ads.AdsLogTags;
import com.prirara.module.ads.utils.AdSystemReceiver;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.init.AdvProvider;
import com.meldabex.adv.help.init.MagicSdk;

import java.util.List;

/**
 * 广告SDK公用参数管理类
 *
 */
public class MagicAds implements AdsLogTags {

    /**
     * Holder idiom: INSTANCE is created on first getInstance call, and JVM class initialisation
     * makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final MagicAds INSTANCE = new MagicAds();
    }

    public static MagicAds getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MagicAds() {}

    /**
     * 广告模块 SDK 初始化
     *
     * @param application 建议在自己的 Application 类中的 onCreate 中初始化
     * @param provider    SDK 参数提供接口
     */
    public void sdkInitialize(Context application, AdvProvider provider) {
        // Fails fast, because SDK initialisation cannot proceed without both the context and the
        // provider.
        if (application == null || provider == null) {
            throw new IllegalArgumentException("context and provider can not be null, please init MagicSdk in your application#onCreate");
        }
        // Each call passes a new AdSystemReceiver, so calling this twice hands over two receivers.
        MagicSdk.getInstance().sdkInitialize(application, provider, new AdSystemReceiver());
    }

    /**
     * 根据MID获取Adv View，并自动设置数据
     *
     * @param mid       广告助手平台分配的MID
     * @param config    卡片配置项，不配置传递null
     * @return 对应数据的AdvView，用于边界显示
     */
    public static IContract.IAdvView<AdvData, AdvCardConfig> getAdCardView(int mid, AdvCardConfig config, int layoutId) {
        // Uses MagicSdk's app context, not a caller's context. Only the first data item becomes a
        // view, and null or empty data gives null.
        List<AdvData> dataList = AdvDataHelper.getInstance().getAdvData(MagicSdk.getAppContext(), mid);
        if (dataList != null && dataList.size() > 0) {
            return com.prirara.module.ads.card.AdvCardFactory
                    .createCardViewForSid(MagicSdk.getAppContext(), dataList.get(0), config, layoutId);
        }
        return null;
    }

    public static IContract.IAdvView<AdvData, AdvCardConfig> getAdCardView(Context context, AdvData data,
                                                                            AdvCardConfig config,
                                                                            int layoutId) {
        // No null check on data here; whatever the card factory returns for it is passed back as
        // is.
        return com.prirara.module.ads.card.AdvCardFactory.createCardViewForSid(context, data, config, layoutId);
    }

    public static List<IContract.IAdvView<AdvData, AdvCardConfig>> getAdCardViews(Context context,
                                                                                  int mid,
                                                                                  AdvCardConfig config,
                                                                                  int layoutId) {
        // Delegates to the layout-based list builder. Items whose view is null are left out.
        return AdvCardFactory.getAdCardViews(context, mid, config, layoutId);
    }

    /**
     * 根据广告数据返回CardView
     *
     * @param context  上下文（若在fragement中使用，请传递activity的context而非application的）
     * @param data     广告数据
     * @param cardType 卡片类型，上下文参考 {@link AdvCardType}
     * @param config   卡片配置项，不配置传递null
     */
    public static IContract.IAdvView<AdvData, AdvCardConfig> getAdCardView(Context context, AdvData data, AdvCardType cardType, AdvCardConfig config) {
        // Passes straight through to the card factory, so a null config reaches it unchanged.
        return com.prirara.module.ads.card.AdvCardFactory.createCardView(context, data, cardType, config);
    }

    /**
     * 根据MID获取Adv View，并自动设置数据
     *
     * @param context  上下文（若在fragement中使用，请传递activity的context而非application的）
     * @param mid      广告助手平台分配的MID
     * @param cardType 卡片类型，上下文参考 {@link AdvCardType}
     * @param config   卡片配置项，不配置传递null
     * @return 对应数据的AdvView，用于边界显示
     */
    public static IContract.IAdvView<AdvData, AdvCardConfig> getAdCardView(Context context, int mid, AdvCardType cardType, AdvCardConfig config) {
        // Goes through the deprecated single-view path, which returns only the first item for this
        // mid, or null.
        return AdvCardFactory.getAdCardView(context, mid, cardType, config);
    }

    /**
     * 根据MID获取Adv View List，并自动设置数据
     *
     * @param context  上下文（若在fragement中使用，请传递activity的context而非application的）
     * @param mid      广告助手平台分配的MID
     * @param cardType 卡片类型，上下文参考 {@link AdvCardType}
     * @param config   卡片配置项，不配置传递null
     */
    public static List<IContract.IAdvView<AdvData, AdvCardConfig>> getAdCardViews(Context context, int mid, AdvCardType cardType, AdvCardConfig config) {
        // Goes through the deprecated list path. Items whose view is null are left out.
        return AdvCardFactory.getAdvCardViewsByMid(context, mid, cardType, config);
    }
}
