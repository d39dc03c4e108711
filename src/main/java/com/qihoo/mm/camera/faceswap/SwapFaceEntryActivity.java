/*
 * Lists face-swap effects in a three-column grid: local items first, then, when downloaded items
 * exist, a full-width title row followed by those items. loadFaceSwapList builds the list on an io
 * thread and pads the local section to whole rows. It then installs a new adapter and layout
 * manager on the main thread. The list reloads when the face-swap content URI changes while the
 * observer is registered, from onCreate or onRestart until onStop. It also reloads on restart
 * after an EventSwapFace of type 1 or 2 sets needRefresh.
 */
package com.qihoo.mm.camera.faceswap;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapItemDao;
import com.qihoo.mm.camera.download.faceswap.local.LocalFaceSwapItems;
import com.qihoo.mm.camera.eventbus.EventSwapFace;
import com.qihoo.mm.camera.faceswap.adapter.FaceSwapAdapter;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SwapFaceEntryActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Set by swap-face events of type 1 or 2 and consumed in onRestart, which reloads the list
     * once and clears the flag.
     */
    private boolean needRefresh = false;
    private FaceSwapObserver contentObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_face_entry);
        findViewById(R.id.face_swap_entry_back).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.face_swap_entry_RecyclerView);
        loadFaceSwapList();
        // Registration lasts until onDestroy, so events still arrive while the activity is
        // stopped.
        EventBus.getDefault().register(this);
        contentObserver = new FaceSwapObserver();
        getContentResolver().registerContentObserver(FilterProvider.faceSwapItemUri, true, contentObserver);
        // The tip toast and its stats report appear only on the first entry: the stored flag
        // defaults to true and is written as false right away.
        boolean needShowToast = SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_swap_face_need_show_toast", true);
        if (needShowToast) {
            StatsReporter.report(34003);
            SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_swap_face_need_show_toast", false);
            ToastHelper.getInstance().show(R.string.face_swap_entry_tips);
        }
    }

    @Override
    protected void onStop() {
        // Stops provider callbacks while the screen is hidden; onRestart registers the same
        // observer again.
        getContentResolver().unregisterContentObserver(contentObserver);
        super.onStop();
    }

    private class FaceSwapObserver extends ContentObserver {

        public FaceSwapObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(true, uri);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each notification triggers a full rebuild that replaces the adapter, so a
                    // burst of changes causes one reload per change.
                    loadFaceSwapList();
                }
            });
        }
    }

    public void onEventMainThread(EventSwapFace event) {
        if (event != null) {
            int eventType = event.getEventType();
            // Only types 1 and 2 mark the list stale; null events and other types are ignored.
            if (eventType == 2 || eventType == 1) {
                needRefresh = true;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (contentObserver == null) {
            contentObserver = new FaceSwapObserver();
        }
        getContentResolver().registerContentObserver(FilterProvider.faceSwapItemUri, true, contentObserver);
        if (needRefresh) {
            loadFaceSwapList();
            needRefresh = false;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadFaceSwapList() {

        Observable.create(new Observable.OnSubscribe<List<FaceSwapItem>>() {
            @Override
            public void call(Subscriber<? super List<FaceSwapItem>> subscriber) {
                // Runs on the io thread chosen by subscribeOn, so both the local listing and the
                // DAO query stay off the main thread.
                subscriber.onNext(LocalFaceSwapItems.listLocalItems());
                subscriber.onCompleted();
            }
        }).filter(new Func1<List<FaceSwapItem>, Boolean>(){
            @Override
            public Boolean call(List<FaceSwapItem>faceSwapItems){
                // A null or empty local list stops the chain here: nothing is emitted, downloaded
                // items are not shown either, and the grid keeps its previous adapter.
                return faceSwapItems != null && faceSwapItems.size() > 0;
            }
        }).doOnNext(new Action1<List<FaceSwapItem>>() {
            @Override
            public void call(List<FaceSwapItem> items) {
                for (FaceSwapItem item : items) {
                    item.viewType = 1;
                }
            }
        }).doOnNext(new Action1<List<FaceSwapItem>>() {
            @Override
            public void call(List<FaceSwapItem> items) {
                // Pad with empty cells so the last grid row is complete
                int remainder = items.size() % 3;
                // The outer modulo turns a zero remainder into zero: 7 items give remainder 1 and
                // 2 empty cells, 9 in all, while 6 items give (3 - 0) % 3 = 0 and nothing is
                // added.
                int emptyItemCount = (3 - remainder) % 3;
                if (emptyItemCount == 0) {
                    return;
                }
                for (int i = 0; i < emptyItemCount; i++) {
                    FaceSwapItem item = new FaceSwapItem();
                    item.viewType = 4;
                    items.add(item);
                }
            }
        }).doOnNext(new Action1<List<FaceSwapItem>>() {
            @Override
            public void call(List<FaceSwapItem> items) {
                // Runs after padding, so the title row starts at the beginning of a grid row and
                // the downloaded items begin on the row below it.
                List<FaceSwapItem> downloadedItems = FaceSwapItemDao.queryDownloadedItems();
                if (downloadedItems.size() > 0) {
                    FaceSwapItem hotItem = new FaceSwapItem();
                    hotItem.viewType = 3;
                    items.add(hotItem);
                    for (FaceSwapItem item : downloadedItems) {
                        // Downloaded items are typed 2, apart from local items typed 1, the title
                        // row typed 3 and padding cells typed 4.
                        item.viewType = 2;
                    }
                    items.addAll(downloadedItems);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<FaceSwapItem>>() {
            @Override
            public void call(final List<FaceSwapItem> items) {
                // The span lookup reads the same final list the adapter shows, so positions in
                // both match.
                FaceSwapAdapter adapter = new FaceSwapAdapter(SwapFaceEntryActivity.this, items);
                recyclerView.setAdapter(adapter);
                GridLayoutManager layoutManager = new GridLayoutManager(SwapFaceEntryActivity.this, 3);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The title row spans the whole width
                        return items.get(position).viewType == 3 ? 3 : 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.face_swap_entry_back:
                StatsReporter.report(34004);
                finish();
                break;
            default:
                break;
        }
    }
}
