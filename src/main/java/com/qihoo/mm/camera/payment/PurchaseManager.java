/*
 * Serializes Google Play billing work behind one singleton. Purchases, owned-item queries and
 * price lookups each become a PendingTask in a FIFO queue, and only the head task talks to the
 * IabHelper. A task leaves the queue through completeCurrent, called from its finish listener or
 * its error path, which then starts the next task. If the helper is not set up, a new task waits
 * while initBilling runs setup and refreshes inventory before starting the head. The last
 * inventory fetched is kept in a static field and used to pre-mark goods as bought before any Play
 * query.
 */
package com.qihoo.mm.camera.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.template.provider.TemplateProvider;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.payment.util.BillingKeys;
import com.qihoo.mm.camera.payment.util.IabBroadcastReceiver;
import com.qihoo.mm.camera.payment.util.IabHelper;
import com.qihoo.mm.camera.payment.util.IabResult;
import com.qihoo.mm.camera.payment.util.Inventory;
import com.qihoo.mm.camera.payment.util.PaymentResult;
import com.qihoo.mm.camera.payment.util.SkuDetails;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.ui.store.banner.Banner;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PurchaseManager
        implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Shared by every query path. It is null until the first successful inventory query, so the
     * pre-checks that use it are skipped until then.
     */
    private static Inventory inventory;
    private IabHelper billingHelper = null;
    /**
     * The head is the task in flight; tasks behind it wait for completeCurrent.
     */
    private Queue<PendingTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private Context appContext;
    private IabBroadcastReceiver broadcastReceiver;

    private PurchaseManager() {
    }

    /**
     * Play is used for subscriptions, for forced in-app buys and for goods that need a Play
     * purchase. Any other in-app goods are reported finished straight away when the network is up,
     * or get error 9 without it, and Play is never contacted.
     */
    private void launchPurchase(final Activity act, final String itemType, final Goods goods, boolean mustBuy, final PurchaseCallback callback) {
        final PurchaseTask task;
        if (!("inapp".equals(itemType)) || mustBuy || goods.needPurchaseByGp()) {
            task = new PurchaseTask();
            task.activity = act;
            task.sku = goods.id;
            task.itemType = itemType;
            task.goods = goods;
            task.callback = callback;
            task.listener = new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, PaymentResult info) {
                    // Advances the queue before the callback runs, so the next task has already
                    // started even if the callback throws.
                    task.completeCurrent();
                    // Response 7 marks the goods bought but is reported through
                    // onPurchaseCancelled. Other failures pass on the response code, and success
                    // marks the goods bought.
                    if (result.getResponse() == 7) {
                        goods.isBuy = true;
                        if (callback != null) {
                            callback.onPurchaseCancelled(info, goods);
                        }
                    } else if (result.isFailure()) {
                        if (callback != null) {
                            callback.onPurchaseError(info, goods, result.getResponse(), null);
                        }
                    } else if (callback != null) {
                        goods.isBuy = true;
                        callback.onPurchaseFinished(info, goods);
                    }
                }
            };
            enqueueTask(task);
        } else {
            if (callback != null) {
                if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) callback.onPurchaseFinished(null, goods);
                else callback.onPurchaseError(null, goods, 9, null);
            }
        }
    }

    /**
     * With a ready helper and an empty queue, the task runs now; with a non-empty queue, it waits
     * its turn. Without a ready helper, the task waits and setup starts again, and setup's
     * listener runs the head.
     */
    private void enqueueTask(PendingTask item) {
        if (isHelperReady()) {
            if (pendingTasks.size() == 0) {
                pendingTasks.add(item);
                item.run();
            } else {
                pendingTasks.add(item);
            }
        } else {
            pendingTasks.add(item);
            initBilling();
        }
    }

    /**
     * A null or empty itemType asks for every owned sku; otherwise only skus of that type are
     * returned. A successful result also replaces the static inventory.
     */
    private void queryInventory(final String itemType, final QueryListener listener) {
        final InventoryTask task = new InventoryTask();
        task.callback = listener;
        task.listener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                task.completeCurrent();
                if (result.isFailure()) {
                    if (listener != null) {
                        listener.onQueryError(result.getErrorCode());
                    }
                } else {
                    PurchaseManager.inventory = inventory;
                    if (listener != null) {
                        listener.onQuerySuccess(TextUtils.isEmpty(itemType) ? inventory.getAllOwnedSkus() : inventory.getOwnedSkus(itemType));
                    }
                }
            }
        };
        enqueueTask(task);
    }

    private void queryGoodsStatus(final List<Goods> inAppGoods, final List<Goods> subGoods, final GoodsType type, final GoodsCallback callback) {
        String eventType = "";
        if (type == GoodsType.FILTER) {
            eventType = "FILTER";
        } else if (type == GoodsType.STICKER) {
            eventType = "STICKER";
        } else if (type == GoodsType.COLLAGE) {
            eventType = "COLLAGE";
        } else if (type == GoodsType.LIFELONG_VIP) {
            eventType = "LIFELONG_VIP";
        } else if (type == GoodsType.TERMINABLE_VIP) {
            eventType = "TERMINABLE_VIP";
        }

        final String fEventType = eventType;
        // TERMINABLE_VIP works on the subscription list; every other type works on the in-app
        // list.
        List<Goods> processGoods = type == GoodsType.TERMINABLE_VIP ? subGoods : inAppGoods;
        final List<Goods> fProcessGoods = processGoods;
        final ArrayList<String> skus = new ArrayList<>();
        for (Goods goods : processGoods) {
            // Content goods are checked first against the cached inventory, then against local
            // theme and template records. Only goods still unbought that need a Play purchase are
            // looked up, while VIP goods are always looked up. Example: filters A (bought) and B
            // (not bought, Play-priced) send only B's sku.
            if (type != GoodsType.TERMINABLE_VIP && type != GoodsType.LIFELONG_VIP) {
                // 查看库存中是否已购买
                if (!goods.isBuy && inventory != null) {
                    goods.isBuy = inventory.hasPurchase(goods.id);
                }
                // 查看是否主题等是否已下载
                if (!goods.isBuy) {
                    if (type == GoodsType.FILTER) {
                        goods.isBuy = FilterDao.FilterQueries.isThemeAdded(goods.set_id);
                    } else if (type == GoodsType.STICKER) {
                        goods.isBuy = StickerDatabase.isThemeAdded(goods.set_id);
                    } else if (type == GoodsType.COLLAGE) {
                        goods.isBuy = ((TemplateProvider.TemplateChecker) null).isAdded(goods.set_id);
                    }
                }
                if (!goods.isBuy && goods.needPurchaseByGp()) {
                    skus.add(goods.id);
                }
            } else {
                skus.add(goods.id);
            }
        }

        // 没有查询到存在的产品
        if (skus.size() == 0) {
            if (callback != null) callback.onGoodsReady();
        } else {
            SkuDetailsTask task = new SkuDetailsTask();
            task.callback = callback;
            // The skus go to Play as in-app items when an in-app list was passed, otherwise as
            // subscriptions, matching queryGoods and queryVipGoods.
            if (inAppGoods != null) {
                task.inAppSkus = skus;
            } else {
                task.subSkus = skus;
            }
            task.listener = new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // Leaves the queue before any callback runs, as every finish listener here
                    // does.
                    task.completeCurrent();

                    if (result.isFailure()) {
                        if (callback != null) {
                            callback.onGoodsError(result.getErrorCode());
                        }
                    } else {
                        SkuDetails details;
                        PaymentResult purchase;
                        // For each sku, only the first goods with that id is updated. A sku
                        // without details gets "N/A" and a price of 0 micros, and a purchase state
                        // of 0 counts as bought.
                        for (String sku : skus) {
                            for (Goods goods : fProcessGoods) {
                                if (sku.equals(goods.id)) {
                                    details = inventory.getSkuDetails(sku);
                                    if (details != null) {
                                        goods.priceCurrency = details.getPrice();
                                        goods.mPriceAmountMicros = details.getPriceAmountMicros();
                                        goods.mPriceCurrencyCode = details.getPriceCurrencyCode();
                                    } else {
                                        goods.priceCurrency = "N/A";
                                        goods.mPriceAmountMicros = 0;
                                        goods.mPriceCurrencyCode = "N/A";
                                    }

                                    purchase = inventory.getPurchase(sku);
                                    if (purchase != null) {
                                        goods.isBuy = purchase.getPurchaseState() == 0;
                                    } else {
                                        goods.isBuy = false;
                                    }
                                    break;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onGoodsReady();
                        }
                    }
                }
            };
            enqueueTask(task);
        }
    }


    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe without locks.
     */
    private static final class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final PurchaseManager instance = new PurchaseManager();
    }

    public static PurchaseManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Ready means a helper exists, is not disposed and has finished setup. enqueueTask uses this
     * to decide whether to run a task or start setup.
     */
    private boolean isHelperReady() {
        return !(billingHelper == null || billingHelper.isDisposed() || !(billingHelper.isSetupDone()));
    }

    /**
     * A new helper is built only when the current one is missing, disposed or not set up. Setup is
     * then started on whichever helper is current.
     */
    private void initBilling() {
        if (billingHelper == null || billingHelper.isDisposed() || !(billingHelper.isSetupDone())) {
            String token = BillingKeys.getPublicKey();
            billingHelper = new IabHelper(appContext, token);
            billingHelper.enableDebugLogging(false, "PurchaseManager");
        }

        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On success, the receiver for purchase updates is registered on the application
                // context. Inventory is then refreshed before the head task runs, so tasks see
                // current ownership.
                if (!result.isFailure()) {
                    if (appContext != null) {
                        broadcastReceiver = new IabBroadcastReceiver(PurchaseManager.this);
                        IntentFilter broadcastFilter =
                                new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        appContext.registerReceiver(broadcastReceiver, broadcastFilter);
                    }


                    try {
                        billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                if (!result.isFailure()) {
                                    PurchaseManager.inventory = inventory;
                                }

                                if (pendingTasks != null && pendingTasks.size() > 0) {
                                    PendingTask task = pendingTasks.peek();
                                    if (task != null) {
                                        task.run();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If the inventory refresh fails to start, the queue must not stall, so
                        // the head task still runs.
                        if (pendingTasks != null && pendingTasks.size() > 0) {
                            PendingTask task = pendingTasks.peek();
                            if (task != null) {
                                task.run();
                            }
                        }
                    }
                } else if (pendingTasks != null && pendingTasks.size() > 0) {
                    PendingTask task = pendingTasks.peek();
                    if (task != null) {
                        task.run();
                    }
                }
            }
        });
    }

    @Override
    public void receivedBroadcast() {
        queryInApp(new QueryListener() {
            @Override
            public void onQuerySuccess(List<String> orders) {

            }

            @Override
            public void onQueryError(int rspCode) {

            }
        });
    }

    public void purchaseInApp(final Activity act, final Goods goods, PurchaseCallback callback) {
        launchPurchase(act, "inapp", goods, false, callback);
    }

    /**
     * Must run once before billing is used; a second call throws because billingHelper is already
     * set. Only the application context is kept, since this singleton lives as long as the
     * process.
     */
    public void init(Context context) {
        if (billingHelper != null) {
            throw new RuntimeException("PurchaseManager is already init");
        }
        appContext = context.getApplicationContext();
        initBilling();
    }

    public void queryInApp(QueryListener listener) {
        queryInventory("inapp", listener);
    }

    /**
     * VIP subscriptions are passed as the subscription list, so their skus are queried as
     * subscriptions.
     */
    public void queryVipGoods(List<Goods> list, GoodsCallback callback) {
        queryGoodsStatus(null, list, GoodsType.TERMINABLE_VIP, callback);
    }

    /**
     * Content goods are passed as the in-app list, with no subscription list.
     */
    public void queryGoods(List<Goods> goods, GoodsType goodsType, final GoodsCallback callback) {
        queryGoodsStatus(goods, null, goodsType, callback);
    }

    /**
     * Forwards activity results so the helper can finish the purchase flow launched with request
     * code 1001. Returns false when billing was never set up.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void purchaseInAppDirect(Activity act, Goods goods, PurchaseCallback callback) {
        launchPurchase(act, "inapp", goods, true, callback);
    }

    /**
     * A null item type reports owned skus of every type.
     */
    public void queryAllInventory(QueryListener listener) {
        queryInventory(null, listener);
    }

    /**
     * Banner types 1, 2 and 3 carry Goods checked against filter, sticker and template records
     * respectively. All their skus are looked up as in-app items.
     */
    public void queryBannerGoods(final List<Banner> banners, GoodsCallback goodsCallback) {
        final ArrayList<String> skus = new ArrayList<>();
        for (Banner banner : banners) {
            int type = banner.getType();
            if (type == 1 || type == 2 || type == 3) {
                Serializable data = banner.getData();
                if (data != null && (data instanceof Goods)) {
                    Goods goods = (Goods) data;
                    // 查看库存中是否已购买
                    if (!goods.isBuy && inventory != null) {
                        goods.isBuy = inventory.hasPurchase(goods.id);
                    }
                    // 查看是否主题等是否已下载
                    if (!goods.isBuy) {
                        if (type == 1) {
                            goods.isBuy = FilterDao.FilterQueries.isThemeAdded(goods.set_id);
                        } else if (type == 2) {
                            goods.isBuy = StickerDatabase.isThemeAdded(goods.set_id);
                        } else {
                            goods.isBuy = ((TemplateProvider.TemplateChecker) null).isAdded(goods.set_id);
                        }
                    }
                    if (!goods.isBuy && goods.needPurchaseByGp()) {
                        skus.add(goods.id);
                    }
                }
            }
        }

        final GoodsCallback callback = goodsCallback;
        if (skus.size() == 0) {
            if (callback != null) callback.onGoodsReady();
        } else {
            SkuDetailsTask task = new SkuDetailsTask();
            task.callback = callback;
            task.inAppSkus = skus;
            task.listener = new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    task.completeCurrent();

                    if (result.isFailure()) {
                        if (callback != null) {
                            callback.onGoodsError(result.getErrorCode());
                        }
                    } else {
                        SkuDetails details;
                        PaymentResult purchase;
                        int type;
                        for (String sku : skus) {
                            for (Banner banner : banners) {
                                type = banner.getType();

                                if (type == 1 || type == 2 || type == 3) {
                                    Serializable data = banner.getData();
                                    if (data != null && (data instanceof Goods)) {
                                        final Goods goods = (Goods) data;
                                        if (sku.equals(goods.id)) {
                                            details = inventory.getSkuDetails(sku);
                                            if (details != null) {
                                                // Banners only get the display price, not the micros
                                                // or currency code that queryGoodsStatus sets.
                                                goods.priceCurrency = details.getPrice();
                                            } else {
                                                goods.priceCurrency = "N/A";
                                            }

                                            purchase = inventory.getPurchase(sku);
                                            if (purchase != null) {
                                                goods.isBuy = purchase.getPurchaseState() == 0;
                                            } else {
                                                goods.isBuy = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onGoodsReady();
                        }
                    }
                }
            };
            enqueueTask(task);
        }
    }

    public void subscribe(Activity act, Goods goods, PurchaseCallback callback) {
        launchPurchase(act, "subs", goods, false, callback);
    }

    private abstract class PendingTask {
        abstract void run();

        /**
         * Removes whatever task is at the head, not necessarily the caller. So each task must call
         * this exactly once, and only while it is the head; it then starts the next task if there
         * is one.
         */
        final void completeCurrent() {
            pendingTasks.poll();
            PendingTask task = pendingTasks.peek();
            if (task != null) {
                task.run();
            }
        }
    }

    private class InventoryTask extends PendingTask {
        public IabHelper.QueryInventoryFinishedListener listener;

        public QueryListener callback;

        private InventoryTask() {
            super();
        }

        @Override
        void run() {
            // Without a helper, the task leaves the queue before its error is reported with -1013.
            if (billingHelper == null) {
                completeCurrent();
                if (callback != null) {
                    callback.onQueryError(-1013);
                }
            } else {
                try {
                    billingHelper.queryInventoryAsync(listener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    completeCurrent();
                    if (callback != null) {
                        callback.onQueryError(-1012);
                    }
                } catch (IllegalStateException e) {
                    completeCurrent();
                    if (callback != null) {
                        callback.onQueryError(-1013);
                    }
                } catch (NullPointerException e) {
                    completeCurrent();
                    if (callback != null) {
                        callback.onQueryError(-1013);
                    }
                }
            }
        }
    }

    private class PurchaseTask extends PendingTask {
        Activity activity;
        IabHelper.OnIabPurchaseFinishedListener listener;
        String itemType;
        String sku;
        PurchaseCallback callback;
        Goods goods;

        private PurchaseTask() {
            super();
        }

        @Override
        void run() {
            // Error codes here are 2 for a missing helper, an illegal state or a null pointer, and
            // 6 when another async operation is in progress. The callback runs before the queue
            // advances.
            if (billingHelper == null) {
                if (callback != null) {
                    callback.onPurchaseError(null, goods, 2, new NullPointerException());
                }

                completeCurrent();
            } else {
                try {
                    // Request code 1001 must match the result forwarded through
                    // handleActivityResult; the listener completes the task when the flow ends.
                    billingHelper.launchPurchaseFlow(activity, sku, itemType, null, 1001, listener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    if (callback != null) {
                        callback.onPurchaseError(null, goods, 6, e);
                    }

                    completeCurrent();
                } catch (IllegalStateException e) {
                    if (callback != null) {
                        callback.onPurchaseError(null, goods, 2, e);
                    }

                    completeCurrent();
                } catch (NullPointerException e) {
                    if (callback != null) {
                        callback.onPurchaseError(null, goods, 2, e);
                    }

                    completeCurrent();
                }
            }
        }
    }

    private class SkuDetailsTask extends PendingTask {
        GoodsCallback callback;
        IabHelper.QueryInventoryFinishedListener listener;
        List<String> inAppSkus;
        List<String> subSkus;

        private SkuDetailsTask() {
            super();
        }

        @Override
        void run() {
            if (billingHelper == null) {
                if (callback != null) {
                    callback.onGoodsError(-1013);
                }
                completeCurrent();
            } else {
                try {
                    // The true flag and both sku lists go to the helper. One of the two lists is
                    // always null, because queryGoodsStatus and queryBannerGoods each fill only
                    // one.
                    billingHelper.queryInventoryWithDetailsAsync(true, inAppSkus, subSkus, listener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    if (callback != null) {
                        callback.onGoodsError(-1012);
                    }
                    completeCurrent();
                } catch (IllegalStateException e) {
                    if (callback != null) {
                        callback.onGoodsError(-1013);
                    }
                    completeCurrent();
                } catch (NullPointerException e) {
                    if (callback != null) {
                        callback.onGoodsError(-1013);
                    }
                    completeCurrent();
                }
            }
        }
    }

    public interface QueryListener {
        void onQuerySuccess(List<String> products);

        void onQueryError(int errorCode);
    }

    public interface GoodsCallback {
        void onGoodsReady();

        void onGoodsError(int errorCode);
    }

    /**
     * onPurchaseCancelled is also used when Play answers with response 7, with the goods already
     * marked bought.
     */
    public interface PurchaseCallback {
        void onPurchaseFinished(PaymentResult info, Goods purchasedGoods);

        void onPurchaseError(PaymentResult info, Goods purchasedGoods, int errorCode, Exception exception);

        void onPurchaseCancelled(PaymentResult info, Goods purchasedGoods);
    }
}
