package com.qihoo.mm.camera.ui.inside.storecontract;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.ui.store.GoodsAdapter2;
import com.qihoo.mm.camera.ui.store.GoodsType;

/**
 * Contract between the store home page and its presenter. The presenter loads the page, buys goods
 * and downloads them. The view shows three sections: filters, stickers and collages.
 */
public interface StoreContract {

    interface Presenter {

        /**
         * 将UI实例注入Presenter
         * @param view v
         */
        void attachView(StoreView view);

        /**
         * The presenter shows the loading view here only when a view is already attached, so
         * attachView comes first.
         */
        void onCreate(Bundle savedInstanceState);

        /**
         * 清除UI及Model实例
         */
        void onDestroy();

        void onSaveInstanceState(Bundle savedInstanceState);

        /**
         * 从缓存/网络获取首页元数据
         */
        void loadData();

        /**
         * 购买滤镜, 支付成功后下载
         * @param position position
         * @param g g
         */
        void buyFilter(int position, Goods g);

        /**
         * 购买表情, 支付成功后下载
         * @param position position
         * @param g g
         */
        void buySticker(int position, Goods g);

        /**
         * 购买相框, 支付成功后下载
         * @param position position
         * @param g g
         */
        void buyCollage(int position, Goods g);

        /**
         * 下载组件并加载相应的Loader
         *
         * @param goods goods
         * @param type    type
         * @param position    position
         */
        void downloadGoods(Goods goods, GoodsType type, int position, boolean chargeForNotFree);

    }

    interface StoreView {

        /**
         * Purchases and zip downloads are started from this activity. The view must stay attached
         * while they are started.
         */
        Activity getHostActivity();

        /**
         * FilterAdapter, 用于更新所显示的Goods
         * @return adapter
         */
        GoodsAdapter2 getFilterAdapter();

        /**
         * StickerAdapter, 用于更新所显示的Goods
         * @return adapter
         */
        GoodsAdapter2 getStickerAdapter();

        /**
         * CollageAdapter, 用于更新所显示的Goods
         * @return adapter
         */
        GoodsAdapter2 getCollageAdapter();

        /**
         * Can be called again while a load or a download is running.
         */
        void showLoading();

        /**
         * Can arrive more than once per load, from the cache path, the network path and the
         * pending counter.
         */
        void hideLoading();

        /**
         * 非中文环境下加载失败时显示
         */
        void showEmptyView();

        /**
         * 中文环境下加载失败时显示
         */
        void showErrorView();

        /**
         * 根据资源的下载情况启动/停止滤镜部分的无限轮播
         * @param show show
         */
        void setFilterLooping(boolean show);

        /**
         * 滤镜组件下载完成
         * @param position position
         * @param goods goods
         */
        void onFilterReady(int position, Goods goods);

        /**
         * 根据资源的下载情况启动/停止Sticker部分的无限轮播
         * @param show show
         */
        void setStickerLooping(boolean show);

        /**
         * 表情组件下载完成
         * @param position position
         * @param goods goods
         */
        void onStickerReady(int position, Goods goods);

        /**
         * 根据资源的下载情况启动/停止模板部分的无限轮播
         * @param show show
         */
        void setCollageLooping(boolean show);

        /**
         * 相框组件下载完成
         * @param position position
         * @param goods goods
         */
        void onCollageReady(int position, Goods goods);

    }

}
