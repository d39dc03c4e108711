/*
 * Shows the shared album's camera images and videos in a three-column grid and lets the user open,
 * share or delete them. Load updates arrive through onGroupsLoaded while the activity is
 * registered with ListenerManager. A long press enters select mode, which hides the top bar and
 * shows the select action bar. Taps then change the selection count shown in that bar, and the
 * bar's close, delete and share buttons arrive through onItemCheck. Delete runs on a worker thread
 * that records each removed path in deletedPaths and then sends message 1. handleMessage answers
 * that message by passing the paths to ListenerManager and leaving select mode.
 */
package com.qihoo.mm.camera.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class XcameraAlbumActivity extends BaseActivity implements View.OnClickListener, AlbumListener, OnItemActionListener,
        OnItemCheckListener {
    /**
     * Starts as an empty list but is replaced in onCreate by AlbumDataManager's items, which may
     * be null; initViews handles that case.
     */
    private List<MediaItem> photoList = new ArrayList<>();


    private LocaleManager localeManager;
    private AlbumAdapter adapter;
    private RecyclerView recyclerView;
    private LocaleTextView noPhotoText;
    private ImageView backButton;
    private MoreSelectActionbar selectActionBar;
    private LinearLayout topBarLayout;
    private LoadingView loadingView;

    /**
     * Filled by the delete thread for files actually removed, read in handleMessage, and emptied
     * by exitSelectMode.
     */
    List<String> deletedPaths = new ArrayList<>();
    /**
     * True between a long press and exitSelectMode; it decides whether a tap opens an item or only
     * updates the count.
     */
    private boolean selectMode = false;
    /**
     * Only when true are applyGoods and applyGoodsType read from the intent and used by openPhoto.
     */
    private boolean fromApply = false;
    private Goods applyGoods = null;
    private GoodsType applyGoodsType = null;
    private PhotoFromType fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xcamera_layout);
        if (getIntent() != null ){
           Intent intent = getIntent();
            // Without the extra, fromApply stays false, so openPhoto never takes the goods branch.
            fromApply = intent.getBooleanExtra("bool_extra_from_apply", false);
            if (fromApply){
                applyGoods = (Goods) intent.getSerializableExtra("extra_apply_goods");
                applyGoodsType = (GoodsType) intent.getSerializableExtra("extra_apply_goods_type");
            }
            // A missing or wrong-typed extra leaves fromType null, which the next check replaces
            // with FROM_HOME.
            fromType = (PhotoFromType) intent.getSerializableExtra("keyFromWhichPage");
        }
        if(fromType == null ){
            fromType = PhotoFromType.FROM_HOME;
        }
        // Paired with removeListener in onDestroy so load callbacks stop once the activity is
        // gone.
        ListenerManager.getInstance().addListener(this);
        photoList = AlbumDataManager.getInstance().getItems();
        initViews();
    }

    private void initViews() {
        localeManager = LocaleManager.getInstance();
        topBarLayout = (LinearLayout) findViewById(R.id.pola_top_bar_layout);
        recyclerView = (RecyclerView) findViewById(R.id.album_recycler);
        noPhotoText = (LocaleTextView) findViewById(R.id.album_no_photo);
        backButton = (ImageView) findViewById(R.id.pola_back);
        backButton.setOnClickListener(this);
        selectActionBar = (MoreSelectActionbar) findViewById(R.id.pola_select_actionbar);
        selectActionBar.setonSelectActionBarClick(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        adapter = new AlbumAdapter(this, photoList);
        adapter.setListener(this);
        // The layout manager and adapter are attached at creation, so photos loaded later show up;
        // an empty list shows only the no-photo text.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // position 0 spans all 3 columns, every other item takes 1 column
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // With a null or empty list only the no-photo text shows; updateList later swaps the two
        // views back when items arrive.
        if (photoList == null || photoList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noPhotoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty list shows the grid and hands the items to the adapter. A null or empty list
     * only hides the grid and leaves the adapter's old items in place.
     */
    private void updateList(List<MediaItem> photoList ) {
        if (photoList != null && !photoList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            noPhotoText.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setItems(photoList);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            noPhotoText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerManager.getInstance().removeListener(this);
    }

    @Override
    public void onGroupsLoaded(List<MediaItem> photoList, List<MediaItem> cameraImages, List<MediaItem> videoList, List<AlbumSection> albumSection, List<PhotoBean> photoBeanList) {
        // Only the cameraImages list is shown; the other photo, video, section and bean lists are
        // ignored here.
        updateList(cameraImages);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.pola_back:
                finish();
                break;

        }

    }

    @Override
    public void onItemClick(View itemView, int pos) {
        // In select mode the tap only reads the current selection size. Zero selected items, for
        // example after unchecking the last one, ends select mode; otherwise the bar shows the
        // count, such as 3.
        if (selectMode) {
            int selectedNum = adapter.getSelectedItems().size();
            if (selectedNum == 0) {
                exitSelectMode();
            } else {
                selectActionBar.setcheckPhotosNum(selectedNum);
            }
        } else {
            MediaItem item = adapter.getItem(pos);
            // Any item whose data is not a PhotoBean is cast to VideoBean and played.
            if (item.getData() instanceof PhotoBean) {
                openPhoto(((PhotoBean) item.getData()).getPath());
            } else {
                openVideo(((VideoBean) item.getData()).getPath());
            }
        }
    }

    @Override
    public void onItemLongClick(View itemView, int pos) {
        // The count is read before the branch, so entering select mode shows whatever the adapter
        // reports as selected at that moment.
        int selectedNum = adapter.getSelectedItems().size();
        if (selectMode) {
            if (selectedNum == 0) {
                exitSelectMode();
            } else {
                selectActionBar.setcheckPhotosNum(selectedNum);
            }
        } else {
            // Entering select mode swaps the top bar for the select action bar; exitSelectMode
            // reverses the swap.
            selectMode = true;
            selectActionBar.setcheckPhotosNum(selectedNum);
            topBarLayout.setVisibility(View.GONE);
            selectActionBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemCheck(View itemView, int pos) {
        // The pos argument is compared against view ids of the select action bar's close, delete
        // and share buttons, not against a list position.
        switch (pos) {
            case R.id.select_close:
                exitSelectMode();
                break;
            case R.id.select_delete:
                StatsReporter.report(20050);
                showDeleteDialog();
                break;
            case R.id.select_share:
                StatsReporter.report(20051);
                shareSelected();
                break;
        }
    }

    // if exited select mode,notify all items unchecked
    private void exitSelectMode() {
        // Turning the adapter's selection mode off and redrawing every item clears the check marks
        // shown on screen.
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
        selectMode = false;
        // Clearing here means paths from one delete pass never carry into the next; handleMessage
        // therefore reads them before calling this method.
        if (deletedPaths != null && !deletedPaths.isEmpty()) {
            deletedPaths.clear();
        }
        topBarLayout.setVisibility(View.VISIBLE);
        selectActionBar.setVisibility(View.GONE);
    }

    private void shareSelected() {
        List<String> paths = new ArrayList<>();
        if (adapter != null) {
            // The loop stops at the first null item, so selected items after it are neither shared
            // nor counted. Photos and videos with empty paths are skipped.
            for (MediaItem item : adapter.getSelectedItems()) {
                if (item == null) {
                    break;
                }
                if (item.getData() instanceof PhotoBean) {
                    String path = ((PhotoBean) item.getData()).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                } else if (item.getData() instanceof VideoBean) {
                    String path = ((VideoBean) item.getData()).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                }
            }
            // When nothing usable was collected, no share is started.
            if (!paths.isEmpty()) {
                ShareHelper.shareMultipleFiles(paths);
            }
        }
    }

    private void showDeleteDialog() {
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMessage(getResources().getString(R.string.delete_photos_dialog));
        dialog.setNoButtonText(getResources().getString(R.string.dialog_cancel));
        dialog.setYesButtonText(getResources().getString(R.string.delete));
        dialog.show();
        // Confirming dismisses the dialog and shows the loading view before the worker thread
        // starts. The loading view stays up until handleMessage hides it, and onBackPressed
        // ignores back presses while it is visible.
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(20052);
                dialog.dismiss();

                loadingView.setVisibility(View.VISIBLE);
                deleteSelectedInBackground();
            }
        });

        // Cancelling only dismisses the dialog; select mode and the selection stay as they were.
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.report(20053);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 1:
                // Removal must happen before exitSelectMode, because that call empties
                // deletedPaths.
                if(deletedPaths != null && !deletedPaths.isEmpty()){
                    ListenerManager.getInstance().removeMedias(deletedPaths);
                }
                exitSelectMode();
                // Hides the loading view shown when the delete was confirmed, which makes the back
                // key active again.
                if(loadingView.getVisibility() == View.VISIBLE){
                    loadingView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void deleteSelectedInBackground() {
        // File and MediaStore deletion run off the main thread; the result comes back through
        // message 1 rather than by touching views here.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    for (MediaItem item : adapter.getSelectedItems()) {
                        if (item == null) {
                            break;
                        }
                        if (item.getData() instanceof PhotoBean) {
                            String path = ((PhotoBean) item.getData()).getPath();
                            deleteImage(path);
                        } else if (item.getData() instanceof VideoBean) {
                            String path = ((VideoBean) item.getData()).getPath();
                            deleteVideo(path);
                        }
                    }
                    // Sent once, after every selected item has been tried, and only when the
                    // adapter exists.
                    handler.sendEmptyMessage(1);
                }
            }
        });
        t.setName("polaMultiDelete");
        t.start();
    }


    /**
     * A path is recorded only if the file existed and its deletion succeeded; a failed delete
     * leaves the item in the lists. After the file is gone, its MediaStore entry is removed and
     * the path is rescanned.
     */
    private void deleteImage(String path) {
        if(FileUtils.fileExists(path)) {
            if (FileUtils.deleteFile(path)) {
                MediaStoreUtils.deleteImage(AppContextHolder.getContext(), path);
                MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), path);
                deletedPaths.add(path);
            }
        }
    }

    private void deleteVideo(String path) {
        if(FileUtils.fileExists(path)) {
            if (FileUtils.deleteFile(path)) {
                // Removes every external video row whose DATA column equals the deleted path,
                // using a bound argument for the path.
                AppContextHolder.getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + " =?", new String[]{path});
                MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), path);
                deletedPaths.add(path);
            }
        }
    }

    /**
     * The file must still exist. A FROM_BODY source opens beauty selection, which takes precedence
     * over the apply flow. Otherwise an apply request with goods opens the editor with those
     * goods, and any other case opens the plain editor.
     */
    private void openPhoto(String path) {
        if(FileUtils.fileExists(path)) {
            if (fromType == PhotoFromType.FROM_BODY){
                IntentLauncher.startBeautySelect(context, path);
            } else if (fromApply && applyGoods != null){
                IntentLauncher.startEditWithGoods(context, path, null, applyGoods, applyGoodsType);
            } else {
                IntentLauncher.startEdit(context, path, null, EditActivity.FromType.Other);
            }
        }else{
            ToastHelper.getInstance().show(localeManager.getString(R.string.photo_not_found));
        }

    }

    private void openVideo(String path) {
        if (FileUtils.fileExists(path)) {
            IntentLauncher.startVideoView(context,path, 1);
        } else {
            ToastHelper.getInstance().show(localeManager.getString(R.string.video_not_found));
        }
    }

    @Override
    public void onBackPressed() {
        // While the loading view is visible the back key does nothing. Otherwise it first leaves
        // select mode, and only outside select mode closes the activity.
        if(loadingView.getVisibility() != View.VISIBLE) {
            if (selectMode) {
                exitSelectMode();
            } else {
                super.onBackPressed();
            }
        }
    }
}
