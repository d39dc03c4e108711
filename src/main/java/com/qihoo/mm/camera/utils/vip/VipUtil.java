package com.qihoo.mm.camera.utils.vip;

import com.qihoo.mm.camera.config.AppInit;
import com.qihoo.mm.camera.payment.PurchaseManager;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.List;

/**
 * The VIP membership: bought on Play (a subscription or the lifelong item) or for coins, and kept in
 * the "key_vip_state" setting.
 */
public class VipUtil {
    private static final String KEY_VIP_STATE = "key_vip_state";
    /** Coins that buy the lifelong membership unless the cloud settings give another price. */
    private static final int DEFAULT_GOLD_PRICE = 3000;
    private static final int VIP_TIP_THRESHOLD = 20;

    public enum VIP {
        ONE_MONTH_SKU("vip_one_month"),
        ONE_YEAR_SKU("vip_one_year"),
        LIFELONG_SKU("vip_lifelong");

        private final String sku;

        VIP(String sku) {
            this.sku = sku;
        }

        public String sku() {
            return sku;
        }
    }

    public static boolean isVip() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), KEY_VIP_STATE, false);
    }

    /** The number of saves the result screen's membership tip counts down to. */
    public static int getVipTipThreshold() {
        return VIP_TIP_THRESHOLD;
    }

    /** The coins the lifelong membership costs. */
    public static int getGoldPrice() {
        return AppInit.getValue("tag_vip_id", "key_gold_price", DEFAULT_GOLD_PRICE);
    }

    /**
     * The coins a user can collect toward a membership: its price in coins.
     */
    public static int getMaxSlots() {
        return getGoldPrice();
    }

    /**
     * Asks the store which items the user owns and records the membership when one of them is a VIP
     * item (the cloud may rename the month and year items). A membership bought with coins stays.
     */
    public static void refresh(final PurchaseManager.QueryListener listener) {
        PurchaseManager.getInstance().queryAllInventory(new PurchaseManager.QueryListener() {
            @Override
            public void onQuerySuccess(List<String> products) {
                String month = AppInit.getValue("tag_vip_id", "key_one_month_vip", VIP.ONE_MONTH_SKU.sku());
                String year = AppInit.getValue("tag_vip_id", "key_one_year_vip", VIP.ONE_YEAR_SKU.sku());
                if (products != null && (products.contains(month) || products.contains(year)
                        || products.contains(VIP.LIFELONG_SKU.sku()))) {
                    SharedPrefs.putBoolean(AppContextHolder.getContext(), KEY_VIP_STATE, true);
                }
                if (listener != null) {
                    listener.onQuerySuccess(products);
                }
            }

            @Override
            public void onQueryError(int errorCode) {
                if (listener != null) {
                    listener.onQueryError(errorCode);
                }
            }
        });
    }
}
