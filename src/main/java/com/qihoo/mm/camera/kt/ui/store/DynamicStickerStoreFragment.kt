/*
 * Shows dynamic stickers in a three-column grid and handles their download and apply taps.
 * onCreate builds the item-changed consumer and the content observer that feeds it, then registers
 * the observer. onCreateView binds the adapter to that consumer, so onCreate has to run first.
 * onLazyLoad fetches sticker groups, flattens the set groups into stickerItems and refreshes the
 * adapter, or shows a no-data view when nothing comes back. A download tap reports the click and
 * checks the network, then starts slot notification, registers the item for watching and starts
 * the download service.
 */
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
import com.qihoo.mm.camera.sticker.fetch.StickerFetcher
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup
import com.qihoo.mm.camera.ui.store.StoreItemChangeNotifier
import com.qihoo.mm.camera.ui.store.StoreLoadingListener
import com.qihoo360.mobilesafe.util.ToastHelper

class DynamicStickerStoreFragment: BaseStoreFragment(), StoreLoadingListener, StoreItemChangeNotifier.ItemChangeListener {

    /**
     * The adapter and the item decoration share this list, so it is changed in place rather than
     * replaced.
     */
    val stickerItems = ArrayList<DynStickerItem>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: View
    private lateinit var noDataViewStub: ViewStub
    private var noDataView: View? = null
    private lateinit var itemObserver: DynamicStickerItemObserver
    private lateinit var itemChangedConsumer: DynamicStickerItemChangedConsumer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        inflater ?: return null
        val contentView = inflater.inflate(R.layout.dynamic_stickers_layout, container, false)
        loadingView = contentView.findViewById<View>(R.id.request_dynamic_stickers_loading)!!
        recyclerView = contentView.findViewById<RecyclerView>(R.id.dynamic_stickers_recycler)!!
        noDataViewStub = contentView.findViewById<ViewStub>(R.id.dynamic_stickers_no_data)!!
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        val adapter = DynamicStickerAdapter(requireContext(), stickerItems, object :DynamicStickerActionListener {
            override fun onItemAction(stickerItem: DynStickerItem?, position: Int, action: ItemCallBackAction) {
                // Taps that carry no item are ignored.
                stickerItem ?: return
                when(action) {
                    ItemCallBackAction.ActionDownload -> {
                        reportStickerClick(stickerItem)
                        // The click is reported before this check, so it is reported even when
                        // there is no network and no download starts.
                        if (!com.qihoo.mm.camera.locale.util.LocaleChecker.isNetworkAvailable(hostActivity)) {
                            ToastHelper.getInstance().show(R.string.sticker_check_network)
                            return
                        }
                        // Passing false leaves the loading view hidden and only calls
                        // notifySlotsStart.
                        showLoading(false)
                        // The sticker id and its adapter position are registered with the consumer
                        // before the download service is started.
                        itemChangedConsumer.watchDownload(hostActivity, stickerItem.id, position)
                        DownloadStickerService.startDownload(stickerItem.id)
                    }
                    ItemCallBackAction.ActionApply -> {
                        StickerApplyHelper.applySticker(hostActivity, stickerItem)
                    }
                }
            }
        })
        recyclerView.adapter = adapter
        // itemChangedConsumer is created in onCreate, and this call fails if that has not happened
        // yet.
        itemChangedConsumer.bindAdapter(adapter)
        recyclerView.addItemDecoration(DynamicStickerDecoration(stickerItems))
        return contentView
    }

    private fun reportStickerClick(stickerItem: DynStickerItem) {
        if (hostActivity is NewStoreActivity) {
            // The event number depends on the host: 20165 inside NewStoreActivity and 20167
            // anywhere else.
            com.qihoo.mm.camera.support.StatsReporter.report(20165, stickerItem.id, "")
        } else {
            com.qihoo.mm.camera.support.StatsReporter.report(20167, stickerItem.id, "")
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        itemChangedConsumer = DynamicStickerItemChangedConsumer(this)
        itemObserver = DynamicStickerItemObserver(itemChangedConsumer)
        // Passing true also delivers changes to URIs below the sticker item URI.
        requireContext().contentResolver.registerContentObserver(com.qihoo.mm.camera.filterdata.FilterProvider.dynamicStickerItemUri,
                true, itemObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registration made in onCreate.
        requireContext().contentResolver.unregisterContentObserver(itemObserver)
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadStickers()
    }

    fun isReloadable(): Boolean {
        return false
    }

    override fun onVisibilityChanged(isShow: Boolean) {
        super.onVisibilityChanged(isShow)
        val activity = activity
        if (isShow) {
            // The loading listener is added only while the fragment is shown and marked visible to
            // the user, and it is removed when the fragment is hidden.
            if (userVisibleHint && activity is NewStoreActivity) {
                activity.addLoadingListener(this)
                com.qihoo.mm.camera.support.StatsReporter.report(20164)
            }
        } else if (activity is NewStoreActivity) {
            activity.removeLoadingListener(this)
        }
    }

    fun loadStickers() {
        StickerFetcher.fetchStickerGroups(object : StickerFetcher.StickerCallback {
            override fun onResult(groups: List<DynStickerGroup>?) {
                // Both callbacks share one handler, so cached and fresh results update the list
                // the same way.
                onUpdate(groups)
            }

            override fun onUpdate(groups: List<DynStickerGroup>?) {
                // The loading view is hidden for every result, including an empty one.
                loadingView.visibility = View.GONE
                // The stickers of every set group; a null or empty result shows the no-data view
                // and keeps any items already listed.
                val result = groups.orEmpty().filter { it.dataType == DynStickerGroup.DataType.Set }
                        .flatMap { it.dataList.orEmpty() }
                if (result.isNullOrEmpty()) {
                    showNoDataView()
                } else {
                    // Items are swapped in place before notifyDataSetChanged is called, so the
                    // adapter and decoration see the new contents.
                    stickerItems.clear()
                    stickerItems.addAll(result)
                    recyclerView.adapter!!.notifyDataSetChanged()
                }
            }
        })
    }

    private fun showNoDataView() {
        // The ViewStub is inflated only on first use, and the inflated view is kept for later
        // calls.
        noDataView = noDataView ?: run {
            return@run noDataViewStub.inflate()
        }
        noDataView?.visibility = View.VISIBLE
    }

    override fun showLoading(isShowLoading: Boolean) {
        // The loading view is shown only when asked for, but slot start is notified in both cases.
        if (isShowLoading) {
            loadingView.visibility = View.VISIBLE
        }
        notifySlotsStart()
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
        // This pairs with the notifySlotsStart call in showLoading.
        notifySlotsStop()
    }

    companion object
}
