/*
 * Screen for choosing photos for a collage, run in one of two modes chosen from the launching
 * intent. With a template (mode 0), there is one slot per template image. On "next" the chosen
 * paths are written into the template's image placeholders and the template workspace opens.
 * Without a template (mode 1), the passed-in paths are edited and returned as the activity result.
 * Storage permission is requested on each onStart. Once it is granted, the album groups are shown
 * from ListenerManager's cache, loading them first if it is empty. The first album fills a
 * four-column grid, an action-bar popup switches albums, and photo taps and removals are exchanged
 * with the bottom view.
 */
package com.qihoo.mm.camera.collage.pick.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.AlbumSection;
import com.qihoo.mm.camera.album.GalleryActionBar;
import com.qihoo.mm.camera.album.GalleryListAdapter;
import com.qihoo.mm.camera.album.ListenerManager;
import com.qihoo.mm.camera.album.MediaItem;
import com.qihoo.mm.camera.album.PhotoBean;
import com.qihoo.mm.camera.collage.pick.photo.view.SelectPhotoBottomView;
import com.qihoo.mm.camera.collage.template.bean.ImagePlaceholder;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import java.util.List;

public class SelectPhotosActivity extends BaseActivity implements View.OnClickListener, GalleryActionBar.OnActionBarClickListener
        , PhotoAdapter.OnPhotoClickListener, SelectPhotoBottomView.OnRemoveItemListener
        , PermissionRequester.PermissionCallback {

    /**
     * 0 means template mode and 1 means return-result mode; onCreate sets it from whether a
     * template was passed.
     */
    private int mode = 0;
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    private TextView emptyView;
    private GalleryActionBar actionBar;
    private SelectPhotoBottomView bottomView;
    private List<AlbumSection> albums;
    private PermissionRequester permissionHelper;
    /**
     * Starts true and becomes false on denial; while it is false, a tap on the root layout opens
     * the app settings.
     */
    private boolean permissionGranted = true;
    private String[] targetPhotos = null;
    public int focusIndex = -1;
    private Template template;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that any use of them during the base setup already
        // sees false.
        needStatusBarTint = needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);

        Intent intent = getIntent();
        template = intent.getParcelableExtra("photos_template");
        if (template == null) {
            targetPhotos = intent.getStringArrayExtra("target_photos");
            focusIndex = intent.getIntExtra("focus_index", -1);
            mode = 1;
        } else {
            // Template mode starts with one empty slot per template image, with focus on the first
            // slot.
            targetPhotos = new String[template.imageSize];
            focusIndex = 0;
            mode = 0;
        }
        initViews();
        if (permissionHelper == null) {
            // The activity is its own callback, so the helper's results arrive in onAllGranted or
            // onPermissionsDenied.
            permissionHelper = new PermissionRequester(this,
                    java.util.Arrays.asList(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}), this);
        }
    }

    private void initViews() {
        findViewById(R.id.root_layout).setOnClickListener(this);
        actionBar = (GalleryActionBar) findViewById(R.id.select_photo_gallery_actionbar);
        actionBar.setOnActionBarClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.select_photo_recyclerview);
        emptyView = (TextView) findViewById(R.id.select_photo_no_photo);
        bottomView = (SelectPhotoBottomView) findViewById(R.id.select_photo_bottomview);
        // The bottom view must get the slot paths here, before any photo tap calls addPhoto.
        bottomView.setPhotoPaths(targetPhotos, focusIndex);
        bottomView.setOnNextListener(this);
        bottomView.setOnRemoveItemListener(this);
    }

    private void showPhotos(List<MediaItem> items) {
        // The first call builds the adapter and grid; later calls only swap the items, keeping the
        // layout manager and listener.
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(this, items);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Title rows span all four columns, so each date header sits on its own line
                    // above that date's photos.
                    if (photoAdapter.getItemViewType(position) == 0) {
                        return 4;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(photoAdapter);
            photoAdapter.setOnItemClickListener(this);
        } else {
            photoAdapter.setItems(items);
        }
    }

    @Override
    public void onPhotoClick(View view, PhotoBean item, int position) {
        // The grid position goes with the photo so a later removal can name the same row back to
        // the adapter.
        bottomView.addPhoto(item, position);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a permission granted in settings is picked up when the user
        // returns.
        if (permissionHelper != null) {
            permissionHelper.requestPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionsDenied(List<String> deniedList) {
        permissionGranted = false;
    }

    @Override
    public void onAllGranted() {
        if (permissionGranted == false) {
            permissionGranted = true;
        }
        List<AlbumSection> photoList = ListenerManager.getInstance().getPhotoGroups();
        // Falls back to loading whenever the cache is missing or its first group has no items; the
        // callback then reads the refreshed groups.
        if (photoList == null || photoList.isEmpty() || photoList.get(0) == null || photoList.get(0).getSectionItems() == null || photoList.get(0).getSectionItems().isEmpty()) {
            ListenerManager.getInstance().loadPhotosThen(new Runnable() {
                @Override
                public void run() {
                    updateAlbums(ListenerManager.getInstance().getPhotoGroups());
                }
            });
        } else {
            updateAlbums(photoList);
        }
    }

    @Override
    public void onClick(View v) {
        // The bottom view's "next" button lands here because setOnNextListener registered this
        // activity.
        if (v.getId() == R.id.select_bottom_next) {
            String[] paths = bottomView.getResultPhotoPath();
            if (mode == 1) {
                Intent intent = new Intent();
                intent.putExtra("select_photos_result", paths);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (template == null || template.images == null) {
                    return;
                }
                int count = 0;
                // Paths map to template images by index. Empty paths leave that placeholder's src
                // untouched, and count tallies the filled slots. Example: three paths with one
                // empty give count 2, reported together with the total 3.
                for (int i = 0; i < paths.length; i++) {
                    ImagePlaceholder p = template.images.get(i);
                    String path = paths[i];
                    if (p != null && !TextUtils.isEmpty(path)) {
                        count++;
                        p.src = path;
                    }
                }
                StatsReporter.report(30003, String.valueOf("" + count), paths.length + "");
                IntentLauncher.startTemplateWorkSpace(this, template);
                finish();
            }
        } else if (v.getId() == R.id.root_layout) {
            if (!permissionGranted) {
                PermissionUtils.openAppSettings(this);
            }
        }
    }

    public void updateAlbums(List<AlbumSection> sectionList) {
        this.albums = sectionList;
        // When no section has photos, the empty view replaces the grid.
        if (hasNoPhotos(sectionList)) {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            // If the first section is empty while another section has photos, this returns without
            // changing the grid.
            if (this.albums.get(0).getSectionItems() == null || this.albums.get(0).getSectionItems().isEmpty()) {
                return;
            }
            showPhotoList(this.albums.get(0).getSectionItems());
        }
    }

    /**
     * Returns false as soon as one section has both a non-empty item list and a positive data
     * size.
     */
    private boolean hasNoPhotos(List<AlbumSection> albums) {
        if (albums == null || albums.isEmpty()) {
            return true;
        }
        boolean valid = false;
        for (int i = 0; i < albums.size(); i ++) {
            AlbumSection section = albums.get(i);
            if (section.getSectionItems() != null && !section.getSectionItems().isEmpty()) {
                if (section.getDataSize() > 0) {
                    valid = true;
                    break;
                }
            }
        }
        if (valid) {
            return false;
        }
        return true;
    }

    private void showPhotoList(List<MediaItem> list) {
        if (list != null && !list.isEmpty()) {
            showPhotos(list);
        }
        // The grid is made visible even for an empty list; in that case the adapter keeps its
        // previous items.
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onActionBarClick(View v, int viewId) {
        switch (viewId) {
            case R.id.gallery_close:
                finish();
                break;
            case R.id.title_linear:
                // Switches the title arrow while the popup is open; the popup's dismiss listener
                // restores it.
                actionBar.setImgState(R.drawable.ic_put_away);
                if (albums != null && !albums.isEmpty()) {
                    showAlbumPopup(v, context, albums);
                }
                break;
        }
    }

    public void selectAlbum(int selectPosItem) {
        // The activity must still be alive and the index within range before the album is shown.
        if (isActivityAlive() && albums != null && albums.size() > selectPosItem
                && albums.get(selectPosItem) != null) {
            AlbumSection selectedSection = albums.get(selectPosItem);
            if (selectedSection.getSectionItems() != null && !selectedSection.getSectionItems().isEmpty()) {
                this.recyclerView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                showPhotoList(selectedSection.getSectionItems());
            } else {
                this.recyclerView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
            }
            // The action-bar title follows the chosen album even when that album is empty.
            actionBar.setTitle(selectedSection.getTitleName());
        }
    }

    public void resetTitleArrow() {
        actionBar.setImgState(R.drawable.ic_drop_down);
    }

    @Override
    public void onRemoveItem(View v, int position) {
        if (photoAdapter != null) {
            // The position comes from the bottom view and goes straight to the adapter, which
            // ignores out-of-range values.
            photoAdapter.deselectItem(position);
        }
    }

    public void showAlbumPopup(View v, Context context, List<AlbumSection> list) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.gallery_pop_window, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ScreenUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is capped at two-thirds of the screen height, with each album row estimated at
        // 68dp. Example: on a 1920px screen the cap is 1280px; with 68dp as 204px, seven albums
        // need 1428px, so the height is capped, while six (1224px) keep wrap_content.
        int maxHeight = ScreenUtil.getScreenHeight(context) * 2 / 3;
        if (list != null && list.size() * ScreenUtil.dpToPx(context, 68.0f) >= maxHeight) {
            popupWindow.setHeight(maxHeight);
        }
        ListView listView = (ListView) contentView.findViewById(R.id.gallery_list);
        listView.setAdapter(new GalleryListAdapter(context, list));

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Gives the window a background, which older platform versions need before an outside
        // touch dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown((View) v.getParent());
        StatsReporter.report(20024);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The list adapter is built from the same album list, so the clicked position
                // indexes albums directly.
                selectAlbum(position);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                resetTitleArrow();
            }

        });
    }
}
