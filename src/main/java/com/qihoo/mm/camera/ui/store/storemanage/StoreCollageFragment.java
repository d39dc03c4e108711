/*
 * Lists the collage albums on the store management screen. onCreate registers with the EventBus
 * and builds the rows from the template repository's album list, and onCreateView hands that list
 * to a StoreManageAdapter. When message type 12 arrives, the repository reloads its templates, and
 * the rows are rebuilt and pushed to the adapter.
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
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.ui.store.GoodsType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 管理画面中的拼图Fragment
 */

public class StoreCollageFragment extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Refilled in place by loadAlbums and passed to the adapter when it is built, so until the
     * first setItems the adapter shares this list.
     */
    private List<ManageData> items;
    private StoreManageAdapter adapter;
    private List<Album> albums;
    private LocaleManager localeManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        localeManager = LocaleManager.getInstance();
        // Rows are built here, before onCreateView, so the adapter created there starts with the
        // filled list.
        loadAlbums();
    }

    private void loadAlbums() {
        // The list object is kept and refilled, not replaced.
        if (null == items) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        albums = TemplateReposity.INSTANCE.getAlbumList();
        for (int i = 0; i < albums.size(); i++) {
            // The album icon becomes the thumbnail and the album id becomes the series name, which
            // CollageViewHolder later passes as the id to delete.
            String id = albums.get(i).icon;
            String name = albums.get(i).albumId;
            // An album missing either value produces no row, so row positions need not match album
            // indexes.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
                continue;
            }

            CollageManageData data = new CollageManageData();
            data.setThumbnail(id);
            data.setSeriesName(name);
            // Source 1 marks a local album, whose row gets no delete button.
            if (1 == albums.get(i).source) {
                data.setLocal(true);
            } else {
                data.setLocal(false);
            }
            items.add(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.store_manage_list_layout, container, false);
        setupRecyclerView();
        return rootView;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.manage_list_recycler);
        adapter = new StoreManageAdapter(GoodsType.COLLAGE, items, getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    // 12 is posted by CollageViewHolder after a collage has been deleted
    public void onEventMainThread(EventMessage message) {
        if (message.getType() == 12) {
            // Templates are reloaded first, so the album list that loadAlbums reads is refreshed
            // from the repository.
            TemplateReposity.INSTANCE.loadTemplates();
            loadAlbums();
            // The event can arrive before the view, and so the adapter, exists. The rebuilt items
            // are then used when the view is created.
            if (null != adapter) {
                adapter.setItems(items);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts from onCreate to onDestroy, so events still arrive while the fragment
        // is kept but its view is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
