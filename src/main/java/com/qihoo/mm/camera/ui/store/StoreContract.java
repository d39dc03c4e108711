/*
 * Declares the view and presenter roles of the store screen. The view exposes the filter, sticker
 * and collage GoodsAdapter2 lists, the banner and the loading, error and empty states, and takes
 * per-item results. The presenter follows the screen's lifecycle and saved state and handles
 * refresh, retry and the buy, update and restore actions that the view passes to it.
 */
package com.qihoo.mm.camera.ui.store;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.ui.store.banner.BannerFragment;

public interface StoreContract {

    interface StoreView {

        void showNoNetwork();

        void showNoData();

        Activity resetState();

        /**
         * Each getter returns a GoodsAdapter2, which is bound to one GoodsType when it is
         * constructed.
         */
        GoodsAdapter2 getGoodsAdapter();

        GoodsAdapter2 getStickerAdapter();

        GoodsAdapter2 getCollageAdapter();

        void showBanner(BannerFragment fragment);

        void showEmpty();

        void setRefreshing(boolean refreshing);

        void setError(boolean isError);

        void setEmpty(boolean isEmpty);

        void setLoading(boolean isLoading);

        void onItemClick(int position, Goods item);

        void onItemBought(int position, Goods item);

        void onItemUpdated(int position, Goods item);

    }

    interface StorePresenter {

        void onCreate(Bundle savedInstanceState);

        void onRestoreState(Bundle savedInstanceState);

        /**
         * Gives the presenter the StoreView it drives through the methods above.
         */
        void attachView(StoreView storeView);

        void onRefresh();

        void onRetry();

        void onSaveState(Bundle outState);

        void onGoodsAction(Goods item, GoodsType type, int count, boolean needRefresh);

        void onItemBuy(int position, Goods goods);

        void onItemUpdate(int position, Goods goods);

        void onItemRestore(int position, Goods item);
    }
}
