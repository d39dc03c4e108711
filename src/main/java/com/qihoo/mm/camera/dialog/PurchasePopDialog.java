/*
 * Offers three ways to get an item: pay with coins, a normal purchase of the named item, or
 * getting premium. Instances come only from Builder, which passes the coin cost, balance, item
 * name and four listeners. The constructor swaps in its own layout and fills the texts through
 * LocaleManager. Each option closes the dialog, reports its own stats event, then calls its
 * listener if one is set. The coin option compares cost with balance to choose between a coin
 * purchase and the listener for buying coins. show reports an event of its own before displaying.
 */
package com.qihoo.mm.camera.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;

public class PurchasePopDialog extends AbsDialog {
    private float price;
    private int coinCost;
    private int coinBalance;
    private String itemName;
    private VipListener vipListener;
    private CoinBuyListener coinBuyListener;
    private CoinListener coinListener;
    private NormalListener normalListener;

    private TextView costText;
    private TextView leftText;
    private TextView normalOption;
    private TextView vipOption;
    private View coinOption;

    /**
     * Private, so Builder is the only way to create the dialog.
     */
    private PurchasePopDialog(Context context, float price, int coinCost, int coinBalance, String itemName) {
        super(context);
        this.price = price;
        this.coinCost = coinCost;
        this.coinBalance = coinBalance;
        this.itemName = itemName;
        // Replaces the DialogView that AbsDialog installed; createBodyView returns null, so
        // nothing was attached to it. All the views below come from this layout.
        setContentView(R.layout.dialog_purchase_pop);
        coinOption = findViewById(R.id.by_coin);
        normalOption = (TextView) findViewById(R.id.by_normal);
        vipOption = (TextView) findViewById(R.id.sub_vip);
        costText = (TextView) findViewById(R.id.cost_coin);
        leftText = (TextView) findViewById(R.id.left_coin);
        LocaleManager localeManager = LocaleManager.getInstance();
        vipOption.setText(localeManager.getString(R.string.slots_get_premium));
        // The cost is formatted as a string argument into the localized text.
        costText.setText(localeManager.getString(R.string.slots_cost_coins, new Object[]{String.valueOf(coinCost)}));
        // The balance text is wrapped in literal parentheses around the localized, formatted
        // string.
        leftText.setText("(" + localeManager.getString(R.string.slots_x_left, new Object[]{String.valueOf(coinBalance)}) + ")");

        // The item name is inserted as given, so a null name is passed straight into the format.
        normalOption.setText(localeManager.getString(R.string.slots_buy_now, new Object[]{itemName}));
        coinOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option dismisses first, then reports, then calls its listener.
                PurchasePopDialog.this.dismiss();
                StatsReporter.report(32025);
                // Cost 30 with balance 20 goes to coinListener. Cost 20 with balance 20 calls
                // onCoinBuy(20), because an equal balance counts as enough.
                if (PurchasePopDialog.this.coinCost > PurchasePopDialog.this.coinBalance) {
                    if (coinListener != null) {
                        coinListener.onCoinPurchase();
                    }
                } else if (coinBuyListener != null) {
                    coinBuyListener.onCoinBuy(PurchasePopDialog.this.coinCost);
                }
            }
        });
        normalOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchasePopDialog.this.dismiss();
                StatsReporter.report(32026);
                if (normalListener != null) {
                    normalListener.onNormalBuy();
                }
            }
        });
        vipOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchasePopDialog.this.dismiss();
                StatsReporter.report(32024);
                if (vipListener != null) {
                    vipListener.onVipPurchase();
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button only dismisses, with no report and no listener.
                PurchasePopDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Reported before super.show, so the event counts even if AbsDialog.show catches a
        // failure.
        StatsReporter.report(32023);
        super.show();
    }

    /**
     * 设置是否显示金币购买选项
     *
     * @param hidden true:隐藏,false:显示
     */
    public void setCoinOptionHidden(boolean hidden) {
        coinOption.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Listeners are read at click time, so setters called after build still take effect.
     */
    public void setVipListener(VipListener vipListener) {
        this.vipListener = vipListener;
    }

    public void setCoinBuyListener(CoinBuyListener coinBuyListener) {
        this.coinBuyListener = coinBuyListener;
    }

    public void setCoinListener(CoinListener coinListener) {
        this.coinListener = coinListener;
    }

    public void setNormalListener(NormalListener normalListener) {
        this.normalListener = normalListener;
    }

    @Override
    protected View createBodyView() {
        return null;
    }

    public interface VipListener {
        void onVipPurchase();
    }

    public interface CoinBuyListener {
        void onCoinBuy(int coinCost);
    }

    public interface CoinListener {
        void onCoinPurchase();
    }

    public interface NormalListener {
        void onNormalBuy();
    }


    /**
     * All fields start at 0 or null. price has no setter and is always passed as 0.
     */
    public static class Builder {
        private Context context;
        private float price;
        private int coinCost;
        private int coinBalance;
        private String itemName;
        private VipListener vipListener;
        private CoinBuyListener coinBuyListener;
        private CoinListener coinListener;
        private NormalListener normalListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCoinCost(int coinCost) {
            this.coinCost = coinCost;
            return this;
        }

        public Builder setCoinBalance(int coinBalance) {
            this.coinBalance = coinBalance;
            return this;
        }

        public Builder setItemName(String itemName) {
            this.itemName = itemName;
            return this;
        }

        public Builder setVipListener(VipListener vipListener) {
            this.vipListener = vipListener;
            return this;
        }

        public Builder setCoinBuyListener(CoinBuyListener coinBuyListener) {
            this.coinBuyListener = coinBuyListener;
            return this;
        }

        public Builder setNormalListener(NormalListener normalListener) {
            this.normalListener = normalListener;
            return this;
        }

        public Builder setCoinListener(CoinListener coinListener) {
            this.coinListener = coinListener;
            return this;
        }

        /**
         * Unset listeners stay null, so those options only dismiss and report.
         */
        public PurchasePopDialog build() {
            PurchasePopDialog dialog = new PurchasePopDialog(context, price, coinCost, coinBalance, itemName);
            dialog.setVipListener(vipListener);
            dialog.setCoinBuyListener(coinBuyListener);
            dialog.setNormalListener(normalListener);
            dialog.setCoinListener(coinListener);
            return dialog;
        }
    }
}
