/*
 * Lists the sticker themes on the store management screen, one row per theme. loadStickers takes
 * the theme and recent stickers from StickerListUtil and groups them by theme full name in
 * first-seen order. It then turns the first sticker of each group into a StickersManageData row,
 * and onCreateView hands the rows to a StoreManageAdapter. Message type 11 on the EventBus
 * rebuilds the rows and pushes them to the adapter, and registration lasts from onCreate to
 * onDestroy.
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

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.sticker.StickerTheme;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.widget.editimg.StickerListUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class StoreStickersFragment extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * Holds the result of the last load, together with groupedStickers. Both are replaced on every
     * load.
     */
    private List<Sticker> stickers;
    private LinkedHashMap<String, List<Sticker>> groupedStickers;
    private List<ManageData> items;
    private StoreManageAdapter adapter;
    private LocaleManager localeManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // LocaleManager must be set before loadStickers runs, because groupByTheme reads a string
        // from it for stickers without a theme.
        localeManager = LocaleManager.getInstance();
        loadStickers();
    }

    private void loadStickers() {
        if (null == items) {
            items = new ArrayList<>();
        } else {
            // The same list object is refilled, so the adapter still holds it until setItems swaps
            // in a copy.
            items.clear();
        }
        stickers = StickerListUtil.getThemeAndRecentStickers();
        groupedStickers = groupByTheme(stickers);
        Iterator<String> iterator = groupedStickers.keySet().iterator();
        for (; iterator.hasNext(); ) {
            String key = iterator.next();
            // Each group starts with one sticker, so get(0) exists. The group's first sticker
            // supplies the row's id, short name, thumbnail and source.
            Sticker sticker = groupedStickers.get(key).get(0);
            if (null == sticker) {
                break;
            }

            String themeId = sticker.themeId;
            String themeShortName = sticker.themeShortName;
            String thumbnail = sticker.thumbnail;
            // A theme whose first sticker lacks any of the three values gets no row, even if later
            // stickers in the group have them.
            if (TextUtils.isEmpty(themeId) || TextUtils.isEmpty(themeShortName) || TextUtils.isEmpty(thumbnail)) {
                continue;
            }

            StickersManageData data = new StickersManageData();
            // The grouping key, either the theme's full name or the fallback string, becomes the
            // row's series name.
            data.setSeriesName(key);
            data.setThemeId(themeId);
            data.setThemeShortName(themeShortName);
            data.setThumbnail(thumbnail);
            // Source 1 marks the theme as local.
            if (1 == sticker.source) {
                data.setLocal(true);
            } else {
                data.setLocal(false);
            }
            items.add(data);
        }
    }

    /**
     * Example: stickers of theme X, of no theme, and of X again give {X: [first, third], fallback:
     * [second]}, where fallback is the rate_toast_title string. Keys keep first-seen order, and a
     * sticker whose key is empty is dropped.
     */
    private LinkedHashMap<String, List<Sticker>> groupByTheme(List<Sticker> themesSticker) {
        LinkedHashMap<String, List<Sticker>> themeList = new LinkedHashMap<>();
        for (int i = 0; i < themesSticker.size(); i++) {
            StickerTheme theme = themesSticker.get(i).getTheme();
            String key;
            if (theme == null) {
                key = localeManager.getString(R.string.rate_toast_title);
            } else {
                key = theme.getThemeFullName();
            }
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            if (themeList.containsKey(key)) {
                themeList.get(key).add(themesSticker.get(i));
            } else {
                List<Sticker> stickerList = new ArrayList<>();
                stickerList.add(themesSticker.get(i));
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
        adapter = new StoreManageAdapter(GoodsType.STICKER, items, getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void onEventMainThread(EventMessage message) {
        // Only message type 11 triggers a rebuild here.
        if (message.getType() == 11) {
            loadStickers();
            // The adapter is null before onCreateView runs. The rebuilt items are then used when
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
