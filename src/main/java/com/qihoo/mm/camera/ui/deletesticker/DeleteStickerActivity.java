/*
 * Lets the user pick downloaded stickers in a six-column grid and delete them, with removal driven
 * by content-provider change notifications rather than directly by the delete button. Selection
 * lives in two places that must stay in step: the selectedItems set and each item's isNew flag,
 * which DeleteStickerHolder reads to draw the highlight. Confirming the dialog only cancels each
 * selected download and shows a loading view. StickerObserver then removes each item the provider
 * reports, deletes its zip off the main thread, and clears the loading state once selectedItems is
 * empty. While deleting is true the back key is swallowed.
 */
package com.qihoo.mm.camera.ui.deletesticker;

import android.app.Dialog;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.download.dysticker.DownloadStickerService;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerItemStore;
import com.qihoo.mm.camera.filterdata.FilterProvider;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.fu.decoration.StickerGridSpacing;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;

/**
 * 贴纸删除模式界面
 */
public class DeleteStickerActivity extends BaseActivity {
    private ImageView deleteAllButton;
    private LocaleTextView selectAllText;
    private ImageView deleteStickerButton;
    private LocaleTextView selectedCountText;
    private RecyclerView recyclerView;
    private DeleteStickerAdapter adapter;
    /**
     * Stickers currently ticked. Its size drives the counter text and the select-all colour, and
     * deletion counts as finished when it becomes empty.
     */
    private Set<DynStickerItem> selectedItems = new HashSet<>();
    /**
     * The same list instance the adapter displays, so removing from it here and then calling
     * notifyDataSetChanged updates the grid.
     */
    private List<DynStickerItem> stickerItems;
    private LocaleManager locale = LocaleManager.getInstance();
    private StickerObserver observer;
    private LoadingView loadingView;
    /**
     * Tracks whether dialog 1 is open, so onStop only tries to dismiss it when needed.
     */
    private boolean deleteDialogShown = false;
    /**
     * True from confirming deletion until the last selected sticker has been removed; the back key
     * is blocked meanwhile.
     */
    private boolean deleting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        observer = new StickerObserver();
        // Registered with notifyForDescendants true, so changes on URIs below
        // dynamicStickerItemUri also reach StickerObserver. It must be in place before any delete
        // is confirmed, and onDestroy unregisters it.
        context.getContentResolver().registerContentObserver(FilterProvider.dynamicStickerItemUri, true, observer);
        initViews();
        initListeners();
        loadStickers();
    }

    private void initViews() {
        setContentView(R.layout.activity_delete_sticker);
        recyclerView = (RecyclerView) findViewById(R.id.rv_delete_sticker);
        // Six columns, matching the column count given to StickerGridSpacing along with a 6dp gap.
        recyclerView.setLayoutManager(new GridLayoutManager(AppContextHolder.getContext(), 6));
        recyclerView.addItemDecoration(new StickerGridSpacing(ScreenUtil.dpToPx(AppContextHolder.getContext(), 6.0F), 6));
        deleteAllButton = (ImageView) findViewById(R.id.iv_delete);
        selectAllText = (LocaleTextView) findViewById(R.id.tv_all);
        deleteStickerButton = (ImageView) findViewById(R.id.iv_delete_sticker);
        selectedCountText = (LocaleTextView) findViewById(R.id.tv_delete_num);
        loadingView = (LoadingView) findViewById(R.id.lv_loading);
    }

    private void initListeners() {
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20147);
                finish();
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20148);
                // Works as a toggle: when every sticker is already selected this clears the
                // selection, otherwise it selects everything. The 0-of-0 case takes the clear
                // branch.
                if (stickerItems.size() == selectedItems.size()) {
                    deselectAll();
                } else {
                    selectAll();
                }
            }
        });
        deleteStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection does nothing, so the confirm dialog only appears when there
                // is something to delete.
                if (selectedItems.size() > 0) {
                    StatsReporter.report(20149);
                    deleteDialogShown = true;
                    // onCreateDialog routes id 1 to createDeleteDialog, and the activity reuses
                    // that dialog on later calls with the same id.
                    showDialog(1);
                }
            }
        });

    }

    private void loadStickers() {
        // Only items the store reports as finished are listed.
        stickerItems = DynStickerItemStore.findFinishedItems();
        adapter = new DeleteStickerAdapter(stickerItems, new StickerSelectListener() {
            @Override
            public void onSelect(DynStickerItem item, int position) {
                // isNew doubles as the selected flag. The holder reads it on every rebind, so it
                // must match membership in selectedItems.
                item.isNew = true;
                selectedItems.add(item);
                refreshSelection();
            }

            @Override
            public void onDeselect(DynStickerItem item, int position) {
                item.isNew = false;
                selectedItems.remove(item);
                refreshSelection();
            }
        });
        recyclerView.setAdapter(adapter);
        // Starts with nothing selected, clearing any isNew flags the loaded items carried and
        // hiding the counter.
        deselectAll();
    }

    /**
     * 全选贴纸
     */
    public void selectAll() {
        // Does nothing before loadStickers has assigned the list.
        if (stickerItems != null) {
            for (int i = 0; i < stickerItems.size(); i++) {
                stickerItems.get(i).isNew = true;
            }
            // The set ignores instances already in it, so with 2 of 5 already chosen the count
            // becomes 5, not 7.
            selectedItems.addAll(stickerItems);
            selectAllText.setTextColor(getResources().getColor(R.color.color_14D6BD));
            selectedCountText.setVisibility(View.VISIBLE);
            // The count is padded with two spaces on each side.
            selectedCountText.setText("  " + selectedItems.size() + "  ");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 全不选
     */
    public void deselectAll() {
        if (stickerItems != null) {
            for (int i = 0; i < stickerItems.size(); i++) {
                stickerItems.get(i).isNew = false;
            }
            selectedItems.clear();
            selectedCountText.setVisibility(View.GONE);
            selectAllText.setTextColor(getResources().getColor(R.color.color_9B9B9B));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新显示
     */
    public void refreshSelection() {
        if (selectedItems == null || stickerItems == null) {
            return;
        }
        // The select-all label is highlighted only when every listed sticker is selected and there
        // is at least one, so an empty list stays grey.
        if (selectedItems.size() == stickerItems.size() && selectedItems.size() != 0) {
            selectAllText.setTextColor(getResources().getColor(R.color.color_14D6BD));
        } else {
            selectAllText.setTextColor(getResources().getColor(R.color.color_9B9B9B));
        }
        if (selectedItems.size() == 0) {
            selectedCountText.setVisibility(View.GONE);
        } else {
            selectedCountText.setVisibility(View.VISIBLE);
            selectedCountText.setText("  " + selectedItems.size() + "  ");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = createDeleteDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Yes and No both clear deleteDialogShown before dismissing, so onStop won't try to dismiss
     * again; only Yes starts deletion.
     */
    private Dialog createDeleteDialog() {
        final StandardDialog dialog = new StandardDialog(DeleteStickerActivity.this);
        dialog.setMessage(locale.getString(R.string.delete_dialog_title));
        dialog.setNoButtonText(locale.getString(R.string.dialog_cancel));
        dialog.setYesButtonText(locale.getString(R.string.delete));
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20151);
                deleteDialogShown = false;
                dialog.dismiss();
                deleteSelected();
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20150);
                deleteDialogShown = false;
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Only cancels each selected download. The items stay listed until StickerObserver hears the
     * provider's change and calls removeItem, which also ends the loading state.
     */
    private void deleteSelected() {
        loadingView.setVisibility(View.VISIBLE);
        deleting = true;
        for (DynStickerItem item : selectedItems) {
            DownloadStickerService.cancelDownload(item.id);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // dismissDialog throws if no dialog was shown for id 1, so the call is guarded by the flag
        // and any exception is ignored.
        if (deleteDialogShown) {
            deleteDialogShown = false;
            try {
                dismissDialog(1);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Drops a removed sticker from the list and deletes its zip file if present.
     */
    private void removeItem(DynStickerItem item) {
        if (item == null) {
            return;
        }
        // The flag is cleared and the item dropped from both collections before refreshing, so the
        // counter shows the remaining selection.
        item.isNew = false;
        selectedItems.remove(item);
        stickerItems.remove(item);
        adapter.notifyDataSetChanged();
        refreshSelection();
        String zipPath = item.getZipPath();
        // With a zip on disk, the loading view is cleared later in deleteFileAsync's onCompleted;
        // otherwise it is cleared here once the selection is empty. For example, with 3 selected
        // the removals leave sizes 2, then 1, then 0, and only the third ends deleting.
        if (FileUtils.fileExists(zipPath)) {
            deleteFileAsync(item, zipPath);
        } else {
            if (selectedItems.size() == 0) {
                loadingView.setVisibility(View.GONE);
                deleting = false;
            }
        }

    }

    private void deleteFileAsync(final DynStickerItem item, final String path) {
        // The recursive delete runs on the io scheduler and its result is delivered on the main
        // thread, so onCompleted can touch the loading view.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(FileUtils.deleteRecursively(path));
                } catch (Exception e1) {
                    subscriber.onError(e1);
                    return;
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {
                        // Only the completion that finds the selection empty hides the loading
                        // view; earlier ones leave it showing.
                        if (selectedItems.size() == 0) {
                            loadingView.setVisibility(View.GONE);
                            deleting = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result != null && result) {
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while deletion is in progress, so the activity stays open until the
            // loading state ends.
            if (deleting) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Removes stickers from the list once the provider reports them as gone.
     */
    private class StickerObserver extends ContentObserver {

        public StickerObserver() {
            // A Handler built on the constructing thread, the main thread in onCreate, makes
            // onChange run there, so it can update views and the lists without extra
            // synchronisation.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                // The changed sticker is identified by the id query parameter of the notified URI.
                String id = uri.getQueryParameter("id");
                uri.getQueryParameter("action_update");
                DynStickerItem item = DynStickerItemStore.findItem("" + id);
                // Ignores ids the store does not know, items whose downloadStatus is not 0, and
                // notifications arriving before loadStickers has run.
                if (item == null || item.downloadStatus != 0 || stickerItems == null) {
                    return;
                }
                // When contains misses the store's object, it falls back to matching by non-empty
                // id and swaps in the list's own instance, so removeItem takes that exact object
                // out of both collections. Ids absent from the list are ignored.
                if (!stickerItems.contains(item)) {
                    boolean found = false;
                    for (int i = 0; i < stickerItems.size(); i++) {
                        DynStickerItem temp = stickerItems.get(i);
                        if (!TextUtils.isEmpty(temp.id) && !TextUtils.isEmpty(item.id)) {
                            if (temp.id.equals(item.id)) {
                                found = true;
                                item = temp;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        return;
                    }

                }
                removeItem(item);
            } catch (Exception e) {

            }


        }


    }

}
