/*
 * Lists the filter themes on the store management screen, one row per theme. loadFilters groups
 * the repository's filter list by theme name in first-seen order and turns the first filter of
 * each group into a FilterManageData row. onCreateView hands the rows to a StoreManageAdapter.
 * Message type 10 on the EventBus triggers a rebuild that is pushed to the adapter, and
 * registration lasts from onCreate to onDestroy.
 */
package com.qihoo.mm.camera.ui.store.storemanage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.FilterRepository;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterResources;
import com.qihoo.mm.camera.ui.store.GoodsType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class StoreFilterFragment extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * Maps each theme name to its filters, in the order each theme first appears in filterList. It
     * is rebuilt on every load.
     */
    private LinkedHashMap<String, List<CameraFilter>> groupedFilters;
    private List<CameraFilter> filterList;
    private List<ManageData> items;
    private StoreManageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Rows are built before the view exists, so setupRecyclerView can pass the filled list to
        // the adapter.
        loadFilters();
    }

    private void loadFilters() {
        if (null == items) {
            items = new ArrayList<>();
        } else {
            // The same list object is refilled, so the adapter still holds it until setItems swaps
            // in a copy.
            items.clear();
        }
        filterList = FilterRepository.getFilterList();
        groupedFilters = groupByTheme(filterList);
        Iterator<String> iterator = groupedFilters.keySet().iterator();
        for (; iterator.hasNext(); ) {
            String key = iterator.next();
            // groupByTheme creates each list with one filter, so get(0) always exists here. The
            // first filter stands for the whole theme.
            CameraFilter filter = groupedFilters.get(key).get(0);
            if (null == filter) {
                continue;
            }
            // A theme whose first filter has no resources, theme id or full name is left out and
            // gets no row.
            FilterResources resources = filter.getResources();
            if (null == filter.getResources()) {
                continue;
            }
            String themeId = resources.mThemeId;
            String seriesName = resources.getThemeFullNames();
            if (TextUtils.isEmpty(themeId) || TextUtils.isEmpty(seriesName)) {
                continue;
            }

            FilterManageData data = new FilterManageData();
            data.setThemeId(themeId);
            // The grouping key, which is the resources' theme name, is stored as the short name.
            // The full name becomes the series name.
            data.setThemeShortName(key);
            data.setSeriesName(seriesName);
            // Only the first filter's source sets the flag, and source 1 marks the theme as local.
            if (1 == filter.getSource()) {
                data.setLocal(true);
            } else {
                data.setLocal(false);
            }
            items.add(data);
        }
    }

    /**
     * Example: filters with theme names A, B, A and an empty name give {A: [first, third], B:
     * [second]}. The filter with the empty name is dropped, and keys keep first-seen order, so
     * rows appear in that order.
     */
    private LinkedHashMap<String, List<CameraFilter>> groupByTheme(List<CameraFilter> themeStickers) {
        LinkedHashMap<String, List<CameraFilter>> themeList = new LinkedHashMap<>();
        for (int i = 0; i < themeStickers.size(); i++) {
            String key = themeStickers.get(i).getResources().mThemeName;
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            // Later filters of a theme are added to the list made for its first filter, so each
            // theme has a single list.
            if (themeList.containsKey(key)) {
                themeList.get(key).add(themeStickers.get(i));
            } else {
                List<CameraFilter> stickerList = new ArrayList<>();
                stickerList.add(themeStickers.get(i));
                themeList.put(key, stickerList);
            }
        }
        return themeList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.store_manage_list_layout, container, false);
        setupRecyclerView();
        return rootView;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.manage_list_recycler);
        adapter = new StoreManageAdapter(GoodsType.FILTER, items, getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void onEventMainThread(EventMessage message) {
        // Only type 10 rebuilds this list, and other message types are ignored.
        if (message.getType() == 10) {
            loadFilters();
            // The adapter is null until onCreateView runs. The rebuilt items are still used when
            // the view is created.
            if (null != adapter) {
                adapter.setItems(items);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
