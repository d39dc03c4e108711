/*
 * Hosts the face-swap picker: a tab bar over a ViewPager whose pages each show one group of items.
 * loadGroups reads the groups on an IO thread; back on the main thread it builds or refreshes the
 * pager, marks the selected face and scrolls to it. A content observer on the face-swap item URI
 * reloads and refreshes pages when items change. The item listener turns taps into selection
 * changes or download requests. Changes reach the host through SwapFaceLayoutCallback, and
 * selectedFace is the shared state that loading and tap handling both read.
 */
package com.qihoo.mm.camera.faceswap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.faceswap.DownloadFaceSwapService;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapGroupDao;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapItemDao;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.local.LocalFaceSwapItems;
import com.qihoo.mm.camera.eventbus.EventSwapFace;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SwapFaceLayout extends FrameLayout {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FaceSwapPagerAdapter pagerAdapter = null;

    /**
     * Registered in initView and unregistered on detach; it is set to null afterward so a second
     * detach does not unregister it again.
     */
    private FaceSwapObserver faceObserver;

    /**
     * The face to mark and scroll to on each load; setSelectedFace and the observer's download
     * handling set it, and highlightSelection reads it.
     */
    private FaceSwapItem selectedFace;
    private SwapFaceLayoutCallback callback;

    public SwapFaceLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public SwapFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SwapFaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(21)
    public SwapFaceLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_swap_face, this, true);
        tabLayout = (TabLayout) findViewById(R.id.layout_swap_face_tab);
        viewPager = (ViewPager) findViewById(R.id.layout_swap_face_view_pager);

        faceObserver = new FaceSwapObserver();
        // notifyForDescendants is true, so notifications on URIs under faceSwapItemUri also reach
        // the observer.
        context.getContentResolver().registerContentObserver(FilterProvider.faceSwapItemUri, true, faceObserver);
    }

    /**
     * Loads with reselect false, so highlightSelection sets the selection flags but onFaceUpdated
     * is not called.
     */
    public void setSelectedFace(FaceSwapItem item) {
        this.selectedFace = item;
        loadGroups(false);
    }

    @Override protected void onDetachedFromWindow() {
        if (faceObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(faceObserver);
            faceObserver = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * reselect true also runs updateSelection after the load, which re-marks the flags, reports
     * onFaceUpdated and refreshes the pages; only the observer passes true.
     */
    private void loadGroups(final boolean reselect) {
        Observable
            .create(new Observable.OnSubscribe<List<FaceSwapGroup>>() {

                @Override public void call(Subscriber<? super List<FaceSwapGroup>> subscriber) {
                    // The groups are built in a fixed order. The "-2" group of downloaded items
                    // comes first, and only when it has items. The "-1" hot group of database hot
                    // items plus local items is always added next. Every stored category group
                    // follows.
                    List<FaceSwapGroup> data = new ArrayList<FaceSwapGroup>();

                    // Load "My Face"
                    List<FaceSwapItem> downloads = FaceSwapItemDao.queryDownloadedItems();
                    if (downloads != null && downloads.size() > 0) {
                        FaceSwapGroup myGroup = new FaceSwapGroup();
                        myGroup.setId = "-2";
                        myGroup.setName = LocaleManager.getInstance().getString(R.string.face_swap_my);
                        myGroup.items = downloads;
                        data.add(myGroup);
                    }

                    // Load "Hot"
                    List<FaceSwapItem> hots = FaceSwapItemDao.queryHotItems();
                    if (hots == null) {
                        // A null result becomes an empty list, so the local items still get a
                        // group.
                        hots = new ArrayList<FaceSwapItem>();
                    }
                    hots.addAll(LocalFaceSwapItems.listLocalItems());
                    FaceSwapGroup hotGroup = new FaceSwapGroup();
                    hotGroup.setId = "-1";
                    hotGroup.setName = LocaleManager.getInstance().getString(R.string.face_swap_hot);
                    hotGroup.items = hots;
                    data.add(hotGroup);

                    // Load categorized groups
                    List<FaceSwapGroup> groups = FaceSwapGroupDao.queryAllGroups();
                    if (groups != null && groups.size() > 0) {
                        data.addAll(groups);
                    }
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<FaceSwapGroup>>() {
                @Override
                public void call(List<FaceSwapGroup> groups) {
                    // The current page's group kind is read from the old adapter data before that
                    // data is replaced, so highlightSelection can keep the user on the same "-2"
                    // or "-1" page.
                    boolean myGroupSelected = false;
                    boolean hotGroupSelected = false;
                    {
                        int position = viewPager.getCurrentItem();
                        if (pagerAdapter != null) {
                            List<FaceSwapGroup> data = pagerAdapter.getGroups();
                            if (data != null && data.size() > position) {
                                FaceSwapGroup curGroup = data.get(position);
                                if ("-1".equals(curGroup.setId)) {
                                    hotGroupSelected = true;
                                } else if ("-2".equals(curGroup.setId)) {
                                    myGroupSelected = true;
                                }
                            }
                        }
                    }

                    // The first load creates the adapter and links the tabs to the pager. Later
                    // loads swap the groups in and let POSITION_NONE rebuild the pages.
                    if (pagerAdapter == null) {
                        pagerAdapter = new FaceSwapPagerAdapter(groups, new FaceSwapItemListener());
                        viewPager.setAdapter(pagerAdapter);

                        tabLayout.setupWithViewPager(viewPager);
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    } else {
                        pagerAdapter.setGroups(groups);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    highlightSelection(myGroupSelected, hotGroupSelected);
                    if (reselect) {
                        updateSelection(selectedFace);
                    }
                }
            }, new Action1<Throwable>() {
                // Load errors are dropped, and the pager keeps what it showed before.
                @Override
                public void call(Throwable throwable) {

                }
            });
    }

    // Highlight the selected face while loading
    private void highlightSelection(boolean myGroupSelected, boolean hotGroupSelected) {
        // Nothing is marked when no face is selected. Every item is flagged by id match across all
        // groups, so a face that appears in both the "-2" group and another group is marked in
        // each.
        if (selectedFace == null || selectedFace.id == null) {
            return;
        }
        List<FaceSwapGroup> groups = pagerAdapter.getGroups();
        if (groups == null || groups.size() == 0) {
            return;
        }

        // If no match is found in the preferred group, position and offset stay 0, so the first
        // page is shown from its start.
        int position = 0;
        int offset = 0;
        int groupSize = groups.size();
        for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
            FaceSwapGroup group = groups.get(groupIndex);
            List<FaceSwapItem> data = group.items;
            if (data == null || data.size() == 0) {
                continue;
            }

            int dataSize = data.size();
            for (int dataIndex = 0; dataIndex < dataSize; dataIndex++) {
                FaceSwapItem item = data.get(dataIndex);
                if (null == item || null == item.id)  {
                    continue;
                }
                if (item.id.equals(selectedFace.id)) {
                    // When the user was on the "-2" or "-1" page, only a match in that group sets
                    // the target. Otherwise each match overwrites the previous one, so the match
                    // in the latest group wins.
                    if (myGroupSelected) {
                        if ("-2".equals(groups.get(groupIndex).setId)) {
                            position = groupIndex;
                            offset = dataIndex;
                        }
                    } else if (hotGroupSelected) {
                        if ("-1".equals(groups.get(groupIndex).setId)) {
                            position = groupIndex;
                            offset = dataIndex;
                        }
                    } else {
                        position = groupIndex;
                        offset = dataIndex;
                    }
                    item.selected = true;
                } else {
                    item.selected = false;
                }
            }
        }
        // Switches pages without animation, then scrolls the target page's row; a page that is not
        // yet a child of the pager is not scrolled.
        viewPager.setCurrentItem(position, false);
        scrollToItem(position, offset);
    }

    private void scrollToItem(int groupOffset, int itemOffset) {
        if (viewPager == null) {
            return;
        }

        // The pager keeps its pages as children in no set order: find the one bound at groupOffset.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            Object tag = viewPager.getChildAt(i).getTag();
            if (tag instanceof FaceSwapPageHolder && ((FaceSwapPageHolder) tag).position == groupOffset) {
                FaceSwapPageHolder holder = (FaceSwapPageHolder) tag;
                holder.scrollToPosition(itemOffset);
            }
        }
    }

    private class FaceSwapObserver extends ContentObserver {
        public FaceSwapObserver() {
            // new Handler() uses the looper of the thread that runs initView, and onChange is
            // delivered on that thread.
            super(new Handler());
        }

        @Override public void onChange(boolean selfChange, Uri uri) {
            super.onChange(true, uri);
            try {
                // The callback fires only when both the stored item's status and the URI's
                // download_status are 4. The item then becomes selectedFace and the groups reload
                // with reselect true, which also re-marks the item and reports it.
                String id = uri.getQueryParameter("id");
                uri.getQueryParameter("action");
                String status = uri.getQueryParameter("download_status");
                FaceSwapItem item = FaceSwapItemDao.getItem(id);
                if (item != null) {
                    if (item.downloadStatus != 0) {
                        if (item.downloadStatus == 4) {
                            StatsReporter.report(34021);
                            if (!TextUtils.isEmpty(status)) {
                                if ("4".equals(status)) {
                                    if (callback != null) {
                                        callback.onFaceDownload(item);
                                    }
                                    selectedFace = item;
                                    loadGroups(true);
                                    EventBus.getDefault().post(EventSwapFace.create(1));
                                }
                            }
                        }
                    }
                }
                // Pages are redrawn on every notification whatever the status, so status changes
                // show in the cells' dimming and icons. An exception from parsing or the lookup
                // skips this refresh as well.
                refreshItems();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Receives taps from every page's FaceSwapEditAdapter.
     */
    private class FaceSwapItemListener implements FaceSwapEditAdapter.EditItemListener {
        @Override public void onItemSelected(FaceSwapItem item) {
            // If a tapped item's local file is gone, its download is cancelled. With a network it
            // is queued again and reported through onFaceSelected; without one a re-download toast
            // shows. Either way the selection stays unchanged until the download's change
            // notification arrives.
            File file = new File(item.getLocalPath());
            if (!file.exists()) { // 强制重新下载
                DownloadFaceSwapService.cancelDownload(item.id);

                if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
                    DownloadFaceSwapService.queueDownload(item.id);
                    if (callback != null) {
                        callback.onFaceSelected(item);
                    }
                } else {
                    ToastHelper.getInstance().show(R.string.face_swap_redownload_tips);
                }
                return;
            }

            updateSelection(item);
        }

        @Override public void onItemDownload(FaceSwapItem item) {
            // The adapter only calls this for status 0, and this guard repeats that rule for any
            // other caller.
            if (item.downloadStatus != 0) {
                return;
            }
            // 触发下载
            if (LocaleChecker.isNetworkAvailable(AppContextHolder.getContext())) {
                DownloadFaceSwapService.queueDownload(item.id);
                if (callback != null) {
                    callback.onFaceSelected(item);
                }
            } else {
                ToastHelper.getInstance().show(R.string.sticker_check_network);
            }
        }
    }

    private void updateSelection(FaceSwapItem item) {
        // Marks items by id across all groups, so each copy of the item is flagged and every other
        // item is cleared. An item with a null id is never marked.
        if (null == pagerAdapter || pagerAdapter.getGroups() == null) {
            return;
        }
        List<FaceSwapGroup> groups = pagerAdapter.getGroups();
        for (FaceSwapGroup group : groups) {
            List<FaceSwapItem> items = group.items;
            if (items == null || items.size() == 0) {
                continue;
            }
            for (FaceSwapItem currentItem : items) {
                currentItem.selected = currentItem.id != null && currentItem.id.equals(item.id);
            }
        }
        if (callback != null) {
            callback.onFaceUpdated(item);
        }
        refreshItems();
    }

    /**
     * Only pages that are currently children of the ViewPager are redrawn; pages built later read
     * the flags when they are bound.
     */
    public void refreshItems() {
        if (viewPager == null) {
            return;
        }

        int size = viewPager.getChildCount();
        for (int i = 0; i < size; i++) {
            Object tag = viewPager.getChildAt(i).getTag();
            if (tag instanceof FaceSwapPageHolder) {
                FaceSwapPageHolder holder = (FaceSwapPageHolder) tag;
                holder.refresh();
            }
        }
    }

    public void setSwapFaceLayoutCallback(SwapFaceLayoutCallback callback) {
        this.callback = callback;
    }

    /**
     * onFaceSelected fires when a tap queues a download, onFaceDownload when the observer sees
     * status 4, and onFaceUpdated when updateSelection marks an item.
     */
    public interface SwapFaceLayoutCallback {
        void onFaceSelected(FaceSwapItem item);

        void onFaceDownload(FaceSwapItem item);

        void onFaceUpdated(FaceSwapItem item);
    }
}
