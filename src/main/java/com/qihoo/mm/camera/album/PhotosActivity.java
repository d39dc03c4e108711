/*
 * Shows the device's photos and videos in a four-column grid, opens a tapped item in the editor,
 * viewer or effect screen chosen by where the screen was opened from, and lets a long press start
 * a multi-select mode for sharing or deleting. handleIntent sets the source type and extras first.
 * Once write-storage permission is granted, ListenerManager loads the media and calls back
 * onGroupsLoaded, which builds or refreshes the grid. Deletion runs on a worker thread under
 * deleteLock and records removed paths in deletedPaths, then posts message 1 so the main thread
 * drops them and leaves select mode. Ad cards arrive through EventBus and go into adLayout.
 */
package com.qihoo.mm.camera.album;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.qihoo.adv.AdvUtils;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.adapter.HeaderFooterRecyclerAdapter;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.glide.GlideCacheHelper;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.notify.NotifyUtils;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.scanpicture.ScanPictureActivity;
import com.qihoo.mm.camera.ui.scanpicture.ScanPictureData;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BaseActivity implements View.OnClickListener,
        GalleryActionBar.OnActionBarClickListener, ListenerManager.GalleryCallback, AlbumEnterListener, AlbumListener, OnItemCheckListener,
        PermissionRequester.PermissionCallback {

    private RecyclerView recyclerView;
    /**
     * Owns the media items and the selection state; stays null until the first load that has
     * camera or app photos, since only then is setupGrid called.
     */
    private PhotoAlbumAdapter photoAdapter;
    /**
     * Wraps photoAdapter and is the adapter the RecyclerView actually shows, so refreshes go
     * through it; showAdCard gives up while it is still null.
     */
    private HeaderFooterRecyclerAdapter gridAdapter;
    private LocaleTextView noPhotoText;
    private PermissionRequester permissionHelper;
    private GalleryActionBar galleryActionBar;
    private MoreSelectActionbar moreSelectActionBar;
    private LoadingView loadingView;

    private FrameLayout adLayout;
    /**
     * Set once a photo load has started after a grant; while true, later grants don't reload and a
     * tap on the root layout no longer opens app settings. A denial resets it.
     */
    private boolean permissionRequesting = false;
    /**
     * Inflated from its ViewStub at most once, guarded by a shared preference, and otherwise left
     * null, so readers check for null first.
     */
    private View deepLinkTips;

    /**
     * Album sections from the latest load; while null, the title tap opens no popup and
     * onGroupSelected does nothing.
     */
    private List<AlbumSection> albumList;
    private LocaleManager localeHelper;
    private String action;
    private boolean fromOtherApp = false;
    /**
     * Never null once handleIntent has run, because it falls back to FROM_HOME; it picks what a
     * tap opens and whether finish returns to the home screen.
     */
    private PhotoFromType fromType;
    private List<AdvData> advDataList = new ArrayList<>();
    /**
     * Filled by the delete worker with each path it actually removed, read on the main thread by
     * handleMessage, and emptied by exitSelectMode.
     */
    List<String> deletedPaths = new ArrayList<>();
    /**
     * Full photo list from the last load; replaced only when the load supplies a non-null list.
     */
    private List<PhotoBean> photoList = new ArrayList<>();
    /**
     * Only the delete worker takes this lock, so a second delete started while one runs waits for
     * the first to finish.
     */
    private Object deleteLock = new Object();
    private boolean selectMode = false;
    private boolean fromApply;
    private Goods applyGoods;
    private GoodsType applyGoodsType;
    private boolean hasIntentData;

    /**
     * Both face-swap values are passed unchanged to the face-swap editor when a photo is tapped.
     */
    private String faceSwapEntityId;
    private String faceSwapEntityPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_layout);
        // The intent is read before ads, stats and permission so fromType is already set when they
        // check it below.
        handleIntent(getIntent());
        initViews();
        // The permission is only requested in onStart, so the first load begins there and not
        // here.
        if (permissionHelper == null) {
            List<String> permission = new ArrayList<>();
            permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionHelper = new PermissionRequester(this, permission, this);
        }
        // The guard matters because greenrobot EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadAd();
        logPageEntry();
        // Non-VIP users get the 520 interstitial only when coming from home or body, and the 818
        // one from any source.
        if (!VipUtil.isVip()) {
            if (fromType == PhotoFromType.FROM_HOME || fromType == PhotoFromType.FROM_BODY) {
                InterstitialAds.showAdForAction(getApplicationContext(), 520,
                        "ACTION_PHOTOS_SELECT_PHOTO");
            }
            InterstitialAds.showAdForAction(getApplicationContext(), 818, "ACTION_SCAN_PICTURE");
        }
    }

    private void logPageEntry() {
        // Opening from the body flow is not counted as a page entry.
        if (fromType != PhotoFromType.FROM_BODY) {
            StatsReporter.report(20061);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() is not replaced here, so only the fields set by handleIntent reflect the new
        // intent.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            // A data Uri marks a deep link: it forces the body flow and returns before the extras,
            // so action, apply and face-swap fields keep whatever they held before.
            if (data != null) {
                showDeepLinkTips();
                fromType = PhotoFromType.FROM_BODY;
                hasIntentData = true;
                return;
            }
            hasIntentData = false;
            action = intent.getAction();
            // A non-empty action means the screen was opened from a notification, which is
            // reported and its floating view removed.
            if (!TextUtils.isEmpty(action)) {
                NotifyUtils.sendRemoveFloatBroadcast(context);
                NotifyUtils.reportNotifyAction(action);
            }

            fromApply = intent.getBooleanExtra("bool_extra_from_apply", false);
            if (fromApply) {
                applyGoods = (Goods) intent.getSerializableExtra("extra_apply_goods");
                applyGoodsType = (GoodsType) intent.getSerializableExtra("extra_apply_goods_type");
            }

            fromOtherApp = intent.getBooleanExtra("keyFromOtherApp", false);
            // getSerializableExtra yields null when the extra is missing; the check at the end
            // turns that into FROM_HOME.
            fromType = (PhotoFromType) intent.getSerializableExtra("keyFromWhichPage");
            if (fromType == PhotoFromType.FROM_BODY) {
                showDeepLinkTips();
            } else if (fromType == PhotoFromType.FROM_SHORT_CUT) {
                StatsReporter.report(25017);
            }
            faceSwapEntityPath = intent.getStringExtra("extras_face_swap_entity_path");
            faceSwapEntityId = intent.getStringExtra("extras_face_swap_entity_id");
        }
        if (fromType == null) {
            fromType = PhotoFromType.FROM_HOME;
        }
    }

    private void showDeepLinkTips() {
        // The preference is flipped before inflating, so the tip appears once per install and
        // ViewStub.inflate, which may only run once, is never reached again.
        if (SharedPrefs.getBoolean(this, "key_first_deep_link_to_body", true)) {
            SharedPrefs.putBoolean(this, "key_first_deep_link_to_body", false);
            deepLinkTips = ((ViewStub) findViewById(R.id.body_from_deep_link_tips)).inflate();
            deepLinkTips.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deepLinkTips.setVisibility(View.GONE);
                }
            });
            deepLinkTips.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        adLayout = (FrameLayout) findViewById(R.id.ad_layout);
        localeHelper = LocaleManager.getInstance();
        // Registers this activity with the ListenerManager singleton as listener and callback;
        // onDestroy removes both.
        ListenerManager.getInstance().addListener(this);
        ListenerManager.getInstance().setCallback(this);
        // A tap on the empty root opens app settings when no load has started, per onClick.
        this.findViewById(R.id.root_layout).setOnClickListener(this);
        galleryActionBar = (GalleryActionBar) findViewById(R.id.gallery_actionbar);
        galleryActionBar.setOnActionBarClickListener(this);
        moreSelectActionBar = (MoreSelectActionbar) findViewById(R.id.more_select_actionbar);
        moreSelectActionBar.setonSelectActionBarClick(this);
        recyclerView = (RecyclerView) findViewById(R.id.main_recyclerview);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        noPhotoText = (LocaleTextView) findViewById(R.id.main_no_photo);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the tip, is then ignored while a delete shows the loading view, then
        // leaves select mode, and only otherwise finishes.
        if (deepLinkTips != null && deepLinkTips.getVisibility() == View.VISIBLE) {
            deepLinkTips.setVisibility(View.GONE);
            return;
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (selectMode) {
            exitSelectMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Coming from the camera, the screen leaves with a slide toward the top instead of the
        // default animation.
        if (fromType == PhotoFromType.FROM_CAMERA) {
            overridePendingTransition(0, R.anim.out_from_top);
        }
        // For launches from another app, smart lock, a shortcut, the three notification actions or
        // a deep link, the home screen is started after finishing.
        if (fromOtherApp || fromType == PhotoFromType.FROM_SMART_LOCK || fromType == PhotoFromType.FROM_SHORT_CUT
                || "com.qihoo.mm.camera.notify.NEW_PHOTIOS".equals(action)
                || "com.qihoo.mm.camera.notify.NO_NEW_PHOTIOS".equals(action)
                || "com.qihoo.mm.camera.notify.CAMERA_GALLERY".equals(action)
                || hasIntentData
                ) {
            IntentLauncher.startHomeWithFrom(this, 3);
        }
    }

    private void updateGrid(List<MediaItem> items, List<MediaItem> all) {
        // The wrapping adapter is notified because it, not photoAdapter, is attached to the
        // RecyclerView.
        photoAdapter.updateItems(items, all);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * onGroupsLoaded passes the full list first and the app photos second; setupGrid runs only
     * once, and later loads use updateGrid.
     */
    private void setupGrid(List<MediaItem> items, List<MediaItem> all) {
        photoAdapter = new PhotoAlbumAdapter(this, items, all);
        gridAdapter = new HeaderFooterRecyclerAdapter(photoAdapter);

        // Four columns: normal cells span 1, and the full-width view types return 4 so they fill a
        // whole row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // title, empty and header rows take the whole row
                if (gridAdapter.getItemViewType(position) == 2 || gridAdapter.getItemViewType(position) == 1
                        || gridAdapter.getItemViewType(position) == 2001) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        // The same manager goes to the wrapper and the RecyclerView so both agree on spans.
        gridAdapter.setLayoutManager(gridLayoutManager);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Taps on the album-entry cell reach onAlbumEnterClick through this listener, which is why
        // the click handler below skips EnterViewHolder.
        photoAdapter.setAlbumEnterListener(this);
        recyclerView.setAdapter(gridAdapter);
        gridAdapter.attachClickCallback(recyclerView, new HeaderFooterRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, boolean isSelectedNow, boolean requestedSelection, int position,
                    int clickType) {
                // Taps are ignored while the loading view shows a delete in progress.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Selection is toggled before the count is read, so the count below already
                // includes this tap.
                photoAdapter.toggleSelection(holder, isSelectedNow, requestedSelection, position, clickType);
                // The grid shows the wrapping adapter: it redraws the marks.
                gridAdapter.refreshIfVisible(position);
                if (!(holder instanceof PhotoAlbumAdapter.EnterViewHolder)) {
                    if (holder instanceof PhotoAlbumAdapter.PhotoViewHolder) {
                        // In select mode a tap only changes the selection: with 2 selected,
                        // unticking one shows 1, and unticking the last leaves select mode.
                        if (selectMode) {
                            int selectedItemCount = photoAdapter.getSelectedItems().size();
                            if (selectedItemCount == 0) {
                                exitSelectMode();
                            } else {
                                moreSelectActionBar.setcheckPhotosNum(selectedItemCount);
                            }
                            return;
                        }
                        MediaItem item = photoAdapter.getItem(position);
                        if (item != null) {
                            if (item.getData() instanceof PhotoBean) {
                                String path = ((PhotoBean) item.getData()).getPath();

                                // The file must exist and decode as an image; otherwise only a
                                // not-found toast appears.
                                if (FileUtils.fileExists(path) && BitmapUtil.isValidImage(path)) {
                                    if (fromType == PhotoFromType.FROM_BODY) {
                                        IntentLauncher.startBeautySelect(context, path);
                                    } else if (fromType == PhotoFromType.FROM_OLDIFY) {
                                        IntentLauncher.startOldifyEdit(context, 2, path);
                                    } else if (fromType == PhotoFromType.FROM_FACE_SWAP) {
                                        StatsReporter.report(34017);
                                        IntentLauncher.startSwapFaceEdit(context, 2, path, faceSwapEntityId,
                                                faceSwapEntityPath);
                                    } else if (fromType == PhotoFromType.FROM_CAMERA || fromType == PhotoFromType.FROM_SMART_LOCK
                                            || fromType == PhotoFromType.FROM_SHORT_CUT || fromType == PhotoFromType.FROM_HOME_GALLARY) {
                                        // The viewer pages through a copy of the full photo list:
                                        // a delete's media broadcast rebuilds the gallery's own list.
                                        ScanPictureData.getInstance().setPhotos(new ArrayList<>(photoList));
                                        // Any exception from starting the viewer is swallowed,
                                        // leaving the grid as it was.
                                        try {
                                            //进入浏览大图页面
                                            if (fromApply && applyGoods != null) {
                                                IntentLauncher.startScanPicture(PhotosActivity.this, (PhotoBean) item.getData(), true,
                                                        applyGoods, applyGoodsType, EditActivity.FromType.Other, true);
                                            } else {
                                                IntentLauncher.startScanPictureFromType(PhotosActivity.this, (PhotoBean) item.getData(),
                                                        EditActivity.FromType.Other, false);
                                            }
                                        } catch (Exception e) {
                                        }

                                    } else {
                                        // Sources not listed above, including FROM_HOME, open the
                                        // editor, carrying the goods when the screen was opened to
                                        // apply them.
                                        StatsReporter.report(20022);
                                        if (fromApply && applyGoods != null) {
                                            IntentLauncher.startEditWithGoods(context, path, null, applyGoods, applyGoodsType);
                                        } else {
                                            IntentLauncher.startEdit(context, path, null, EditActivity.FromType.Other);
                                        }
                                    }
                                } else {
                                    ToastHelper.getInstance().show(localeHelper.getString(R.string.photo_not_found));
                                }
                            } else if (item.getData() instanceof VideoBean) {
                                String path = ((VideoBean) item.getData()).getPath();
                                if (FileUtils.fileExists(path)) {
                                    IntentLauncher.startVideoView(context, path, 1);
                                } else {
                                    ToastHelper.getInstance().show(localeHelper.getString(R.string.video_not_found));
                                }
                            }
                            // Runs after every tap on a non-null item, including taps that only
                            // showed a not-found toast.
                            if (!VipUtil.isVip()) {
                                InterstitialAds.showAdIfReady(520, "ACTION_PHOTOS_SELECT_PHOTO");
                            }
                        }
                    }
                }
            }
        });

        gridAdapter.attachLongClickCallback(recyclerView, new HeaderFooterRecyclerAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, boolean isSelectedNow, boolean requestedSelection, int position,
                    int clickType) {
                // Long presses are ignored during a delete, like taps.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                photoAdapter.startSelection(holder, isSelectedNow, requestedSelection, position, clickType);
                gridAdapter.refreshIfVisible(position);
                // The count is read after startSelection so the pressed item is included.
                int selectedItemCount = photoAdapter.getSelectedItems().size();
                if (!(holder instanceof PhotoAlbumAdapter.EnterViewHolder)) {
                    if (holder instanceof PhotoAlbumAdapter.PhotoViewHolder) {
                        // Once in select mode, a long press acts like a tap; the first long press
                        // instead turns select mode on and swaps the normal action bar for the
                        // selection bar.
                        if (selectMode) {
                            if (selectedItemCount == 0) {
                                exitSelectMode();
                            } else {
                                moreSelectActionBar.setcheckPhotosNum(selectedItemCount);
                            }
                        } else {
                            selectMode = true;
                            moreSelectActionBar.setcheckPhotosNum(selectedItemCount);
                            galleryActionBar.setVisibility(View.GONE);
                            moreSelectActionBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAlbumEnterClick(View view) {
        // Select mode is detected from the selection bar's visibility; while it shows, the album
        // entry does nothing.
        if (moreSelectActionBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // 进入相簿
        StatsReporter.report(20021);
        if (fromApply && applyGoods != null) {
            IntentLauncher.startXcameraAlbumForApply(context, applyGoods, applyGoodsType);
        } else {
            // The body source keeps the body flow in the album; every other source opens it as the
            // camera source.
            if (fromType == PhotoFromType.FROM_BODY) {
                IntentLauncher.startXcameraAlbum(context, PhotoFromType.FROM_BODY);
            } else {
                IntentLauncher.startXcameraAlbum(context, PhotoFromType.FROM_CAMERA);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (permissionHelper != null) {
            // Asked on every start; the permissionRequesting flag in onAllGranted keeps repeated
            // grants from reloading the photos.
            permissionHelper.requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initViews so the singleton stops calling into this
        // destroyed activity.
        ListenerManager.getInstance().removeListener(this);
        ListenerManager.getInstance().setCallback(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (advDataList != null && !advDataList.isEmpty()) {
            AdvUtils.clearAdvList(advDataList);
        }
        if (gridAdapter != null) {
            gridAdapter.clearHeaders();
        }
        InterstitialAds.discardAd(520);
        // Glide's disk cache is cleared each time this screen is destroyed.
        GlideCacheHelper.clearDiskCache();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != permissionHelper) {
            // Results go to the requester built in onCreate, which was given this activity as its
            // callback.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionsDenied(List<String> list) {
        // Resetting lets a tap on the root layout open app settings and lets a later grant start
        // the load.
        permissionRequesting = false;
    }

    @Override
    public void onAllGranted() {
        //加载相册
        if (!permissionRequesting) {
            // Whatever the inner check finds, the flag is true by the next line; combined with the
            // outer check, only the first grant after start or after a denial loads photos.
            if (!permissionRequesting) {
                permissionRequesting = true;
            }
            ListenerManager.getInstance().loadPhotos();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.root_layout) {
            // Opens settings only while no load has started, which is the case after a denial.
            if (!permissionRequesting) {
                PermissionUtils.openAppSettings(this);
            }
        } else if (id == R.id.collage_enter_img) {
            IntentLauncher.startSelectTemplate(this);
        }
    }

    @Override
    public void onGroupsLoaded(List<MediaItem> cameraList, List<MediaItem> appUsePhotos, List<MediaItem> all, List<AlbumSection> albumList,
            List<PhotoBean> photos) {
        // A null photo list keeps the previous one, so the viewer still gets photos.
        if (photos != null) {
            this.photoList = photos;
        }
        // The empty state depends only on camera and app photos: with both empty the grid is
        // hidden even if the full list has items.
        if ((cameraList == null || cameraList.isEmpty()) && (appUsePhotos == null || appUsePhotos.isEmpty())) {
            recyclerView.setVisibility(View.GONE);
            noPhotoText.setVisibility(View.VISIBLE);

        } else {
            // The app photos are also handed to AlbumDataManager before the grid uses them.
            AlbumDataManager.getInstance().setItems(appUsePhotos);
            if (photoAdapter == null) {
                setupGrid(all, appUsePhotos);
            } else {
                updateGrid(all, appUsePhotos);
            }
            recyclerView.setVisibility(View.VISIBLE);
            noPhotoText.setVisibility(View.GONE);
        }
        // The albums are stored even in the empty case, so the title dropdown still works.
        this.albumList = albumList;
    }

    @Override
    public void onActionBarClick(View view, int id) {
        switch (id) {
            case R.id.gallery_close:
                finish();
                break;
            case R.id.title_linear:
                if (albumList != null) {
                    //更新按钮为上箭头
                    galleryActionBar.setImgState(R.drawable.ic_put_away);
                    ListenerManager.getInstance().showGalleryPopup(view, context, albumList);
                }
                break;
        }
    }

    @Override
    public void onItemCheck(View view, int id) {
        // Selection-bar buttons are ignored while a delete is running.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (id) {
            case R.id.select_close:
                exitSelectMode();
                break;
            case R.id.select_delete:
                StatsReporter.report(20050);
                showDeleteDialog();
                break;
            case R.id.select_share:
                StatsReporter.report(20051);
                shareSelectedPhotos();
                break;
            default:
                break;
        }
    }

    private void shareSelectedPhotos() {
        List<String> paths = new ArrayList<String>();
        if (photoAdapter != null) {
            List<MediaItem> selectedItems = photoAdapter.getSelectedItems();
            // The loop stops at the first null item; items with an empty path are skipped, and if
            // nothing is left no share is started.
            for (MediaItem item : selectedItems) {
                if (item == null) {
                    break;
                }
                String itemPath = photoAdapter.getItemPath(item);
                if (!TextUtils.isEmpty(itemPath)) {
                    paths.add(itemPath);
                }
            }
        }

        if (!paths.isEmpty()) {
            ShareHelper.shareMultipleFiles(paths);
        }
    }

    private void exitSelectMode() {
        photoAdapter.setSelectionMode(false);
        // Notifying after the mode change redraws every cell without its check mark.
        gridAdapter.notifyDataSetChanged();
        selectMode = false;
        // Clearing here means each delete starts with an empty path list; handleMessage reads the
        // list before calling this.
        if (deletedPaths != null && !deletedPaths.isEmpty()) {
            deletedPaths.clear();
        }
        galleryActionBar.setVisibility(View.VISIBLE);
        moreSelectActionBar.setVisibility(View.GONE);
    }

    private void showDeleteDialog() {
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMessage(getResources().getString(R.string.delete_photos_dialog));
        dialog.setNoButtonText(getResources().getString(R.string.dialog_cancel));
        dialog.setYesButtonText(getResources().getString(R.string.delete));
        dialog.show();

        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20052);
                dialog.dismiss();
                //为相册增加加载动画
                loadingView.setVisibility(View.VISIBLE);
                deleteSelectedInBackground();
            }
        });
        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(20053);
                dialog.dismiss();
            }
        });
    }

    private void deleteSelectedInBackground() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (deleteLock) {
                    // Reads the adapter's current selection from the worker thread while the lock
                    // is held.
                    List<MediaItem> selectedItems = photoAdapter.getSelectedItems();
                    for (MediaItem item : selectedItems) {
                        if (item == null) {
                            break;
                        }
                        if (item.getData() instanceof PhotoBean) {
                            String itemPath = ((PhotoBean) item.getData()).getPath();
                            deletePhotoFile(itemPath);
                        } else if (item.getData() instanceof VideoBean) {
                            String itemPath = ((VideoBean) item.getData()).getPath();
                            deleteVideoFile(itemPath);
                        }
                    }
                    // Message 1 is handled by handleMessage, after every selected file has been
                    // tried.
                    handler.sendEmptyMessage(1);
                }
            }
        });
        thread.setName("multiDeleteThread");
        thread.start();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // Only paths actually deleted are dropped from ListenerManager's lists; files that
                // were missing or failed to delete stay listed.
                if (deletedPaths != null && !deletedPaths.isEmpty()) {
                    ListenerManager.getInstance().removeMedias(deletedPaths);
                }
                exitSelectMode();
                // Hiding the loading view last re-enables input only after the grid and bars are
                // back to normal mode.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void deletePhotoFile(String path) {
        // A path is recorded only when the file existed and its delete succeeded; its MediaStore
        // row is then removed and the path rescanned.
        if (FileUtils.fileExists(path)) {
            if (FileUtils.deleteFile(path)) {
                MediaStoreUtils.deleteImage(AppContextHolder.getContext(), path);
                MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), path);
                deletedPaths.add(path);
            }
        }
    }

    private void deleteVideoFile(String path) {
        if (FileUtils.fileExists(path)) {
            if (FileUtils.deleteFile(path)) {
                // Videos are removed from MediaStore by matching the _data column to the file
                // path.
                AppContextHolder.getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data =?", new String[] {path});
                MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), path);
                deletedPaths.add(path);
            }
        }
    }

    @Override
    public void onGroupSelected(int index) {
        // The title changes only while the activity is alive and the index falls inside albumList;
        // e.g. index 3 with 3 albums is ignored.
        if (isActivityAlive() && albumList != null && albumList.size() > index) {
            galleryActionBar.setTitle(albumList.get(index).getTitleName());
        }
    }

    @Override
    public void onPopupDismissed() {
        galleryActionBar.setImgState(R.drawable.ic_drop_down);
    }

    /**
     * 请求广告，需要先判断是否购买Vip
     */
    private void loadAd() {
        // The result arrives later as an AdvEvent handled by onEventMainThread.
        if (!VipUtil.isVip()) {
            AdvDataHelper.getInstance().beginRequestAdvGroup(427);
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so the card can be
     * added to views directly.
     */
    public void onEventMainThread(AdvEvent event) {
        if (!VipUtil.isVip()) {
            int mid = event.getMid();
            if (427 == mid) {
                // The list is cleared and refilled on each event for group 427, and only its first
                // entry is shown.
                AdvUtils.clearAdvList(advDataList);
                AdvDataHelper.getInstance().getAdvData(mid, advDataList);
                if (EmptyUtil.isNotEmpty(advDataList)) {
                    AdvData adv = advDataList.get(0);
                    showAdCard(adv);
                }
            }
        }
    }

    private boolean showAdCard(AdvData data) {
        // Until the first load builds the grid, no card is shown and nothing here retries later.
        if (gridAdapter == null) {
            return false;
        }
        AdvCardConfig config = new AdvCardConfig();
        boolean needComplain = false;
        // An sid of 33 switches the background to a white start colour with a translucent black
        // end colour instead of the grey start.
        boolean isFacebook = data.sid == 33;
        config.isComplain = needComplain;
        config.titleColor = Color.WHITE;
        config.textColor = Color.WHITE;
        config.btnColor[0] = 0xFF14D6BD;
        config.btnTextColor = 0xffffffff;
        config.btnCorner = 0;
        config.isScaleBanner = false;
        config.beginColor = 0xFF4A4A4A;
        if (isFacebook) {
            config.beginColor = 0xffffffff;
            config.endColor = 0x3D000000;
        }
        config.cardStyle = 1;
        IContract.IAdvView<AdvData, AdvCardConfig> cardView = MagicAds
                .getAdCardView(context.getApplicationContext(), data, AdvCardType.TYPE_CAMERA, config);
        if (cardView != null) {
            cardView.addAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // A click requests the group again, and the new event replaces the card.
                    loadAd();
                }
            });
            View itemView = cardView.getItemView();
            if (itemView != null) {
                if (adLayout != null) {
                    // Any earlier card is removed so the layout holds one card at a time.
                    if (adLayout.getChildCount() > 0) {
                        adLayout.removeAllViews();
                    }
                    adLayout.addView(itemView);
                }
                // True only when a card view was produced, even if adLayout is missing.
                return true;
            }
        }
        return false;
    }

    public void onEventMainThread(ScanPictureActivity.ScanResultEvent event) {
        // A scan result posted from the picture viewer closes this screen too.
        finish();
    }

}
