/*
 * Hosts the sticker picker: a ViewPager with one grid page per sticker group and a tab strip,
 * inflated lazily from a ViewStub by showStickers. The current selection lives here in
 * selectedItem and selectedGroup. Page taps arrive through stickerCallback, which clears the old
 * selection, marks the new one and refreshes the visible pages. Download requests go to
 * DownloadStickerService, and its progress comes back through a ContentObserver that updates item
 * states in all groups. The same groups list is shared by setData, the tab factory and the pager
 * adapter and is changed in place.
 */
package com.qihoo.mm.camera.ui.fu.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.dysticker.DownloadStickerService;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerItemStore;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.sticker.fetch.StickerFetcher;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.fu.adapter.StickerTabAdapter;
import com.qihoo.mm.camera.ui.fu.callback.StickerGroupCallback;
import com.qihoo.mm.camera.ui.fu.callback.StickerPanelCallback;
import com.qihoo.mm.camera.ui.fu.helper.StickerGroupFactory;
import com.qihoo.mm.camera.ui.fu.helper.StickerNewPointPrefs;
import com.qihoo.mm.camera.ui.fu.helper.StickerStateUpdater;
import com.qihoo.mm.camera.ui.fu.holder.StickerListPanel;
import com.qihoo.mm.camera.locale.util.LocaleChecker;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class DynamicStickerLayout extends FrameLayout {
    private Drawable defaultDrawable = null;
    /**
     * Null until setupViews; afterwards the same instance stays held by the tab factory and the
     * adapter, so updates must change its contents rather than replace it.
     */
    private List<DynStickerGroup> groups;
    private DownloadStatusObserver downloadObserver;
    private ImageView removeButton;
    /**
     * selectedItem and selectedGroup are set and cleared together, since clearSelection reads
     * selectedGroup's dataType whenever selectedItem is non-null.
     */
    private DynStickerItem selectedItem = null;
    private DynStickerGroup selectedGroup = null;
    private StickerPanelCallback panelCallback;
    private PagerIndicator pagerIndicator;
    private ViewPager viewPager;
    private StickerTabAdapter stickerAdapter;
    private StickerGroupCallback stickerCallback = new StickerGroupCallback() {
        @Override
        public void onStickerSelected(DynStickerItem item, DynStickerGroup group, int position, int newPosition) {
            // Clearing first keeps at most one item marked selected across all groups.
            clearSelection();
            selectSticker(item, group);
            refreshHolders();
        }

        @Override
        public void onSelectionCleared() {
            clearSelection();
            refreshHolders();
        }

        @Override
        public void onDownloadRequested(DynStickerItem item, int position, int newPosition) {
            if (LocaleChecker.isNetworkAvailable(getContext())) {
                // A first download is queued, whereas a redownload below starts at once.
                DownloadStickerService.queueDownload(item.id);
            } else {
                ToastHelper.getInstance().show(R.string.sticker_check_network);
            }
        }

        @Override
        public void onRedownloadRequested(DynStickerItem item, int position, int newPosition) {
            // The redownload notice is shown before the network check, so offline the user sees
            // two toasts.
            ToastHelper.getInstance().show(R.string.need_re_download_sticker);
            if (LocaleChecker.isNetworkAvailable(getContext())) {
                DownloadStickerService.startDownload(item.id);
            } else {
                ToastHelper.getInstance().show(R.string.sticker_check_network);
            }
        }
    };
    private ViewStub viewStub;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Assumes the pages match groups index for index, which holds because the adapter and
            // tabs read this list.
            DynStickerGroup group = groups.get(position);
            if (group.dataType == DynStickerGroup.DataType.My) {
                StatsReporter.report(20143);
            } else if (group.dataType == DynStickerGroup.DataType.New) {
                StatsReporter.report(20144);
                // Opening the New group turns off the stored new-point flag and hides its red dot
                // on the tab.
                StickerNewPointPrefs.setShowNewPoint(false);
                View view = pagerIndicator.getTabView(position).findViewById(R.id.v_sticker_new_point);
                if (view.getVisibility() == VISIBLE) {
                    view.setVisibility(GONE);
                }
            } else {
                StatsReporter.report(20145);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    private class DownloadStatusObserver extends ContentObserver {
        public DownloadStatusObserver() {
            // The Handler uses the looper of the constructing thread, so onChange runs there and
            // may touch views.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(true, uri);
            try {
                // The id selects the item from the store, whose own downloadStatus picks the
                // branch; the URI's download_status is only used to spot a download that has just
                // finished.
                String downloadId = uri.getQueryParameter("id");
                uri.getQueryParameter("action");
                String downloadStatus = uri.getQueryParameter("download_status");
                // Concatenating with an empty string turns a missing id into the text "null"
                // instead of passing null.
                DynStickerItem item = DynStickerItemStore.findItem("" + downloadId);
                // State is only updated once groups exist and the item is found, but the pages are
                // refreshed either way.
                if (!(groups == null || item == null)) {
                    if (item.downloadStatus == 0) {
                        StickerStateUpdater.updateNotDownloaded(item, groups);
                    } else if (item.downloadStatus == 4) {
                        // A just finished download becomes the selected sticker of the My group
                        if (!TextUtils.isEmpty(downloadStatus) && "4".equals(downloadStatus)) {
                            StatsReporter.report(20152);
                            if (panelCallback != null) {
                                panelCallback.onStickerSelected(item);
                            }
                            clearSelection();
                            item.selected = true;
                            selectedItem = item;
                            // The first My group becomes the selected group.
                            for (DynStickerGroup group : groups) {
                                if (group.dataType == DynStickerGroup.DataType.My) {
                                    selectedGroup = group;
                                    break;
                                }
                            }
                            StickerStateUpdater.updateDownloaded(item, groups);
                        }
                    } else {
                        // Any status other than 0 or 4 counts as downloading.
                        StickerStateUpdater.updateDownloading(item, groups);
                    }
                }
                refreshHolders();
            } catch (Exception e) {
            }
        }
    }

    public DynamicStickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.defaultDrawable = AppContextHolder.getResources().getDrawable(R.drawable.ic_sticker_default_24dp);
        inflate(context, R.layout.fu_dynaminc_sticker_layout, this);
        this.viewStub = (ViewStub) findViewById(R.id.sticker_layout_viewstube);
        this.downloadObserver = new DownloadStatusObserver();
        // notifyForDescendants is true so change URIs below the item URI, with their query
        // parameters, also reach the observer.
        getContext().getContentResolver().registerContentObserver(FilterProvider.dynamicStickerItemUri, true, this.downloadObserver);
    }

    public void showStickers() {
        // After inflation the stub has no parent, so repeated calls do not set the views up again.
        if (this.viewStub.getParent() != null) {
            this.viewStub.inflate();
            setupViews();
        }
    }

    private void setupViews() {
        this.removeButton = (ImageView) findViewById(R.id.iv_remove_sticker);
        this.removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20146);
                if (panelCallback != null) {
                    panelCallback.onStickerCleared();
                }
                clearSelection();
                refreshHolders();
            }
        });
        this.pagerIndicator = (PagerIndicator) findViewById(R.id.pi_sticker);
        this.viewPager = (ViewPager) findViewById(R.id.vp_sticker);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.groups = new ArrayList<>();
        // An empty list is passed first so the fixed groups show before any cached data arrives.
        setData(this.groups);
        DownloadStickerService.startQueue();
        StickerFetcher.loadCachedStickerGroups(new StickerFetcher.StickerCallback() {
            @Override
            public void onResult(List<DynStickerGroup> result) {
            }

            @Override
            public void onUpdate(final List<DynStickerGroup> result) {
                if (result != null) {
                    if (groups != null) {
                        groups.clear();
                        groups.addAll(result);
                        setData(groups);
                        return;
                    }
                    groups = result;
                    setData(groups);
                }
            }
        });
    }

    /**
     * Inserts the fixed groups into the given list. [A,B,C] becomes [First,A,B,C], then Local goes
     * in at index 2 to give [First,A,Local,B,C]. An empty list becomes [First], gains the fallback
     * to make [First,Fallback], then has Local appended to make [First,Fallback,Local]. Either way
     * Local ends at index 2.
     */
    public void setData(List<DynStickerGroup> groups) {
        groups.add(0, StickerGroupFactory.createFirstGroup());
        if (groups.size() <= 1) {
            groups.add(StickerGroupFactory.createFallbackGroup());
        }
        DynStickerGroup localGroup = StickerGroupFactory.createLocalGroup();
        if (groups.size() > 2) {
            groups.add(2, localGroup);
        } else {
            groups.add(localGroup);
        }
        setupTabs(groups);
        updateAdapter(groups);
    }

    private void updateAdapter(List<DynStickerGroup> groups) {
        // The first call creates the adapter and opens page 2, which setData always fills with the
        // local group; later calls only notify, keeping the current page.
        if (this.stickerAdapter == null) {
            // The adapter keeps the panelCallback it gets here, so setStickerPanelCallback must
            // run before showStickers for the pages to see it.
            this.stickerAdapter = new StickerTabAdapter(groups, this.panelCallback, this.stickerCallback);
            this.viewPager.setAdapter(this.stickerAdapter);
            this.viewPager.setCurrentItem(2);
            this.pagerIndicator.setViewPager(this.viewPager);
            return;
        }
        this.stickerAdapter.notifyDataSetChanged();
    }

    private void setupTabs(final List<DynStickerGroup> groups) {
        this.pagerIndicator.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void createTabs(ViewGroup container, int position) {
                // The position argument is not used; all tabs are rebuilt from scratch, one per
                // group in list order.
                container.removeAllViews();
                for (DynStickerGroup group : groups) {
                    View tab;
                    ImageView iconView;
                    if (group.dataType == DynStickerGroup.DataType.My) {
                        tab = View.inflate(AppContextHolder.getContext(), R.layout.layout_sticker_tab, null);
                        ((ImageView) tab.findViewById(R.id.iv_sticker_icon)).setImageDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_favorite_my_24dp));
                        container.addView(tab);
                    } else if (group.dataType == DynStickerGroup.DataType.New) {
                        tab = View.inflate(AppContextHolder.getContext(), R.layout.layout_sticker_tab, null);
                        iconView = (ImageView) tab.findViewById(R.id.iv_sticker_icon);
                        ImageView redView = (ImageView) tab.findViewById(R.id.v_sticker_new_point);
                        iconView.setImageDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_new_24dp));
                        // The New tab shows its red dot according to the group's selected flag.
                        if (group.selected) {
                            redView.setVisibility(VISIBLE);
                            redView.setImageDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_red_10dp));
                        } else {
                            redView.setVisibility(GONE);
                        }
                        container.addView(tab);
                    } else if (group.dataType == DynStickerGroup.DataType.Local) {
                        tab = View.inflate(AppContextHolder.getContext(), R.layout.layout_sticker_tab, null);
                        ((ImageView) tab.findViewById(R.id.iv_sticker_icon)).setImageDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_sticker_local_24dp));
                        container.addView(tab);
                    } else {
                        tab = View.inflate(AppContextHolder.getContext(), R.layout.layout_sticker_tab, null);
                        iconView = (ImageView) tab.findViewById(R.id.iv_sticker_icon);
                        Glide.with(AppContextHolder.getContext()).load(group.iconImg).asBitmap().placeholder(defaultDrawable).error(defaultDrawable).centerCrop().into(iconView);
                        container.addView(tab);
                    }
                }
            }
        });
    }

    public void setStickerPanelCallback(StickerPanelCallback panelCallback) {
        // The observer and remove button read this field when they fire, so later values reach
        // them, but not an adapter that already exists.
        this.panelCallback = panelCallback;
    }

    private void clearSelection() {
        if (this.selectedItem != null) {
            this.selectedItem.selected = false;
            // The updater is given the item's old group type so the matching copies in groups are
            // unmarked as well.
            StickerStateUpdater.updateSelection(this.selectedItem, this.groups, this.selectedGroup.dataType);
            this.selectedItem = null;
            this.selectedGroup = null;
        }
    }

    private void selectSticker(DynStickerItem item, DynStickerGroup group) {
        this.selectedItem = item;
        this.selectedGroup = group;
        item.selected = true;
        StickerStateUpdater.updateSelection(item, this.groups, group.dataType);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.downloadObserver != null) {
            // Unregistering on detach stops store changes from reaching this view after it leaves
            // the window.
            getContext().getContentResolver().unregisterContentObserver(this.downloadObserver);
            this.downloadObserver = null;
        }
        if (this.viewPager != null) {
            this.viewPager.clearOnPageChangeListeners();
        }
    }

    /**
     * Pager children are tagged with their StickerListPanel, so only pages currently attached are
     * refreshed; other pages get the new state when they are bound again.
     */
    public void refreshHolders() {
        if (this.viewPager != null) {
            for (int i = 0; i < this.viewPager.getChildCount(); i++) {
                Object tag = this.viewPager.getChildAt(i).getTag();
                if (tag instanceof StickerListPanel) {
                    ((StickerListPanel) tag).refresh();
                }
            }
        }
    }
}
