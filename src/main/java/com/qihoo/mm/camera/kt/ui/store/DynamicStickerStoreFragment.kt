package com.qihoo.mm.camera.kt.ui.store

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.qihoo.mm.camera.R
import com.qihoo.mm.camera.download.dysticker.DownloadStickerService
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem
import com.qihoo.mm.camera.ui.StickerApplyHelper
import com.qihoo.mm.camera.ui.store.BaseStoreFragment
import com.qihoo.mm.camera.ui.store.NewStoreActivity
import com.qihoo.mm.camera.ui.store.StoreDataLoader
import com.qihoo.mm.camera.ui.store.StoreItemChangeNotifier
import com.qihoo.mm.camera.ui.store.StoreLoadCallback
import com.qihoo.mm.camera.ui.store.StoreLoadingListener
import com.qihoo360.mobilesafe.util.ToastHelper

/**
 * Store page that shows dynamic stickers in a three-column grid, loads them lazily and reacts to
 * changes under the sticker content URI.
 */
class DynamicStickerStoreFragment: BaseStoreFragment(), StoreLoadingListener, StoreItemChangeNotifier.ItemChangeListener {

    /**
     * Shared with the adapter and the decoration, so it is changed in place rather than replaced.
     */
    val stickerItems = ArrayList<DynStickerItem>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: View
    private lateinit var noDataViewStub: ViewStub
    private var noDataView: View? = null
    private lateinit var itemObserver: DynamicStickerItemObserver
    private lateinit var itemChangedConsumer: DynamicStickerItemChangedConsumer

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater ?: return null
        val contentView = inflater.inflate(R.layout.dynamic_stickers_layout, container, false)
        loadingView = contentView.findViewById(R.id.request_dynamic_stickers_loading)
        recyclerView = contentView.findViewById(R.id.dynamic_stickers_recycler) as RecyclerView
        noDataViewStub = contentView.findViewById(R.id.dynamic_stickers_no_data) as ViewStub
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        val adapter = DynamicStickerAdapter(context, stickerItems, object :DynamicStickerActionListener {
            override fun onItemAction(stickerItem: DynStickerItem?, position: Int, action: ItemCallBackAction) {
                stickerItem ?: return
                when(action) {
                    ItemCallBackAction.ActionDownload -> {
                        // Logged before the network check, so clicks made while offline are
                        // counted too.
                        reportStickerClick(stickerItem)
                        if (!com.qihoo360.common.net.NetworkUtils.isNetworkAvailable(currentActivity)) {
                            ToastHelper.getInstance().show(R.string.sticker_check_network)
                            return
                        }
                        // Passing false skips showing the loading view and only calls
                        // onLoadingShown.
                        showLoading(false)
                        // The watch is registered before the download starts, so updates for this
                        // id can be matched to this position.
                        itemChangedConsumer.watchDownload(currentActivity, stickerItem.id, position)
                        DownloadStickerService.startDownload(stickerItem.id)
                    }
                    ItemCallBackAction.ActionApply -> {
                        StickerApplyHelper.applySticker(currentActivity, stickerItem)
                    }
                }
            }
        })
        recyclerView.adapter = adapter
        // The consumer already exists because onCreate runs before onCreateView.
        itemChangedConsumer.bindAdapter(adapter)
        recyclerView.addItemDecoration(DynamicStickerDecoration(stickerItems))
        return contentView
    }

    private fun reportStickerClick(stickerItem: DynStickerItem) {
        if (currentActivity is NewStoreActivity) {
            com.qihoo.mm.camera.support.StatsHelper.logEventWithParams(20165, stickerItem.id, "")
        } else {
            com.qihoo.mm.camera.support.StatsHelper.logEventWithParams(20167, stickerItem.id, "")
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        itemChangedConsumer = DynamicStickerItemChangedConsumer(this)
        itemObserver = DynamicStickerItemObserver(itemChangedConsumer)
        // With true, changes to URIs below this one are delivered as well.
        context.contentResolver.registerContentObserver(com.qihoo.mm.camera.filterdata.FilterProvider.DYNAMIC_STICKER_URI,
                true, itemObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        context.contentResolver.unregisterContentObserver(itemObserver)
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadStickers()
    }

    override fun isReloadable(): Boolean {
        return false
    }

    override fun onVisibilityChanged(isShow: Boolean) {
        super.onVisibilityChanged(isShow)
        val activity = activity
        if (isShow) {
            // The loading listener is only added while the page is visible inside
            // NewStoreActivity.
            if (isPageVisible() && activity is NewStoreActivity) {
                activity.addLoadingListener(this)
                com.qihoo.mm.camera.support.StatsHelper.logEvent(20164)
            }
        } else if (activity is NewStoreActivity) {
            activity.removeLoadingListener(this)
        }
    }

    fun loadStickers() {
        StoreDataLoader.load(object :StoreLoadCallback<DynStickerItem> {
            override fun onLoaded(result: List<DynStickerItem>?) {
                loadingView.visibility = View.GONE
                // A null or empty result shows the no-data view and keeps any items already
                // listed.
                if (result.isNullOrEmpty()) {
                    showNoDataView()
                } else {
                    stickerItems.clear()
                    stickerItems.addAll(result!!)
                    recyclerView.adapter!!.notifyDataSetChanged()
                }
            }

            // Failures are ignored, so the loading view stays visible.
            override fun onLoadFailed() {

            }

            override fun onHotTabChanged(hotTabIndex: Int) {

            }
        }, false, -1)
    }

    private fun showNoDataView() {
        // A ViewStub can inflate only once, so the inflated view is kept and reused.
        noDataView = noDataView ?: run {
            return@run noDataViewStub.inflate()
        }
        noDataView?.visibility = View.VISIBLE
    }

    override fun showLoading(isShowLoading: Boolean) {
        if (isShowLoading) {
            loadingView.visibility = View.VISIBLE
        }
        onLoadingShown()
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
        onLoadingHidden()
    }

    companion object
}
