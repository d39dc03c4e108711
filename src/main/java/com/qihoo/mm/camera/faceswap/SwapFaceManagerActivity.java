/*
 * Lets the user select downloaded face-swap items in a three-column grid and delete them. The
 * activity owns the list queried from FaceSwapItemDao and hands it to SwapFaceAdapter, which
 * toggles each item's selected flag. onSelectionChanged then rebuilds selectedItems from those
 * flags and updates the counter and the select-all color. Deletion goes through a confirm dialog
 * and posts a type 2 EventSwapFace. It then cancels each selected download and, one second later,
 * clears the selection and reloads the list; back presses are ignored meanwhile.
 */
package com.qihoo.mm.camera.faceswap;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.download.faceswap.DownloadFaceSwapService;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapItemDao;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.eventbus.EventSwapFace;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SwapFaceManagerActivity extends BaseActivity implements View.OnClickListener, SwapFaceAdapter.OnSelectionChangedListener {

    private View loadingView;
    private RecyclerView recyclerView;
    private ImageView deleteButton;
    private LocaleTextView selectAllView;
    private LocaleTextView selectedCountView;
    private SwapFaceAdapter adapter;
    private List<FaceSwapItem> items = new ArrayList<>();
    /**
     * Rebuilt from the items' selected flags on every selection change, holding the same objects
     * as items.
     */
    private List<FaceSwapItem> selectedItems = new ArrayList<>();
    private StandardDialog deleteDialog;
    /**
     * Records whether the last select-all tap selected everything; toggleSelectAll recomputes it
     * from the counts before flipping it, so a stale value left by single taps has no effect.
     */
    private boolean allSelected = false;
    /**
     * True from the start of a delete until its delayed reload runs; onBackPressed ignores presses
     * meanwhile.
     */
    private boolean deleting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swapface_manager);

        initViews();

        loadItems();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        deleteButton = (ImageView) findViewById(R.id.swapface_delect);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.swapface_back).setOnClickListener(this);
        selectAllView = (LocaleTextView) findViewById(R.id.swapface_select_all);
        selectAllView.setOnClickListener(this);
        selectedCountView = (LocaleTextView) findViewById(R.id.text_select_number);
        recyclerView = (RecyclerView) findViewById(R.id.swapface_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadItems() {
        items.clear();
        // Replaces the list object with a fresh DAO result; refreshAdapter then hands the new list
        // to the adapter, so later taps write their flags into it.
        items = FaceSwapItemDao.queryDownloadedItems();
        refreshAdapter();
    }

    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SwapFaceAdapter(this);
            adapter.setOnSelectionChangedListener(this);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.swapface_back:
                StatsReporter.report(34006);
                finish();
                break;
            case R.id.swapface_delect:
                StatsReporter.report(34008);
                // With nothing selected, the delete button only reports the tap and shows no
                // dialog.
                if (!selectedItems.isEmpty()) {
                    showDeleteDialog();
                }
                break;
            case R.id.swapface_select_all:
                StatsReporter.report(34007);
                toggleSelectAll();
                break;
            default:
                break;
        }
    }

    private void toggleSelectAll() {
        if (!items.isEmpty()) {
            // If every item is already selected, the tap clears all; otherwise it selects all.
            // With 3 items and 1 selected, allSelected is false, all three become selected, and
            // the flip leaves allSelected true with the highlight color.
            if (selectedItems.size() == items.size()) {
                allSelected = true;
            } else {
                allSelected = false;
            }
            for (FaceSwapItem item : items) {
                item.selected = allSelected ? false : true;
            }
            if (adapter != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // Called directly because setting the flags here bypasses the adapter's click
                // listener, which is what otherwise triggers the recount.
                onSelectionChanged(items);
            }
            allSelected = allSelected ? false : true;
            if (allSelected) {
                selectAllView.setTextColor(getResources().getColor(R.color.color_14D6BD));
            } else {
                selectAllView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    private void deleteSelectedItems() {
        if (selectedItems.isEmpty()) {
            return;
        }
        // Posted first so SwapFaceEntryActivity marks its list for reload, as type 2 is one of the
        // types it reacts to.
        EventBus.getDefault().post(EventSwapFace.create(2));

        loadingView.setVisibility(View.VISIBLE);
        deleting = true;
        for (FaceSwapItem selected : selectedItems) {
            DownloadFaceSwapService.cancelDownload(selected.id);
        }
        // The list is queried again after a 1000 ms delay, so the reload shows whatever the DAO
        // returns at that time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SwapFaceManagerActivity.this.selectedItems.clear();
                deleting = false;
                SwapFaceManagerActivity.this.loadingView.setVisibility(View.GONE);
                SwapFaceManagerActivity.this.selectedCountView.setVisibility(View.GONE);
                loadItems();
            }
        }, 1000);
    }

    private void showDeleteDialog() {

        deleteDialog = new StandardDialog(this);
        deleteDialog.setMessage(getResources().getString(R.string.face_swap_sure_to_delete_the_selected_effects));
        deleteDialog.setNoButtonText(getResources().getString(R.string.dialog_cancel));
        deleteDialog.setYesButtonText(getResources().getString(R.string.delete));
        deleteDialog.show();

        // Confirming dismisses the dialog before deletion starts, so it cannot be confirmed twice
        // for the same selection.
        deleteDialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                StatsReporter.report(34010);
                deleteSelectedItems();
            }
        });
        deleteDialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(34009);
                deleteDialog.dismiss();
            }
        });
    }

    @Override
    public void onSelectionChanged(List<FaceSwapItem> items) {
        // Counts selection from the flags in the list passed in, while the select-all highlight
        // compares against the activity's own items; both are the same list whenever the adapter
        // was given items.
        selectedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selectedItems.add(items.get(i));
            }
        }
        if (!selectedItems.isEmpty()) {

            selectedCountView.setVisibility(View.VISIBLE);
            selectedCountView.setText(selectedItems.size() + "");
            if (this.items.size() == selectedItems.size()) {
                selectAllView.setTextColor(getResources().getColor(R.color.color_14D6BD));
            } else {
                selectAllView.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            selectedCountView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses an open confirm dialog when the screen stops, so it is not still showing when
        // the user returns.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (deleting) {
            return;
        }
        super.onBackPressed();
    }
}
