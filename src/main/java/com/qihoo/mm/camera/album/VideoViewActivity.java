/*
 * Plays one video file in a looping preview and lets the user save it to the camera folder, delete
 * the saved copy, or share it. onCreate reads the intent extras and screen size, sizes the
 * TextureView from the video's metadata, and builds a storage-permission request that onStart
 * fires each time the page becomes visible. Playback begins only once both the surface texture is
 * available and storage is granted, from whichever of onSurfaceTextureAvailable or onAllGranted
 * comes last. Save, share-copy and delete run on worker threads and report back to handleMessage
 * on the UI thread through message codes 0 to 5. skipFromPage picks the starting state: 0 means
 * save mode, any other value means delete mode with videoPath treated as already saved.
 */
package com.qihoo.mm.camera.album;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.MediaStoreUtils;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.editimg.SaveDeleteLayout;
import com.qihoo.mm.camera.widget.share.SharePopupWindow;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Video preview
 */
public class VideoViewActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener,
        PermissionRequester.PermissionCallback {
    /**
     * Its SurfaceTexture is wrapped in videoSurface and handed to the player; this activity is its
     * SurfaceTextureListener.
     */
    private TextureView videoView;
    /**
     * Null until startPlayback runs, and null again after releasePlayer or after a failed
     * setDataSource.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Source file from the "video_path" extra; it is both played and copied by save and share.
     */
    private String videoPath;
    /**
     * Set on a successful save (what 0), or to videoPath when skipFromPage is nonzero, and cleared
     * after a delete (what 5). deleteVideo deletes this path, and shareVideo reuses it instead of
     * making a temp copy.
     */
    private String savedVideoPath;
    private Surface videoSurface;
    private PermissionRequester permissionHelper;
    /**
     * Changed only by the permission callbacks; it gates playback start, save, delete and every
     * click.
     */
    private boolean storageGranted = false;
    private ImageView backImage;
    private ImageView shareImage;
    private SaveDeleteLayout saveDeleteLayout;
    private SharePopupWindow sharePopup;
    /**
     * True when at most one share target remains, so the share button skips the popup.
     */
    private boolean useDirectShare = false;
    /**
     * The page this video page was opened from.
     * 0 : the video still has to be saved.
     * Otherwise : the video at videoPath is already saved.
     */
    private int skipFromPage;
    /**
     * Screen size in pixels, filled by initData and read by adjustVideoLayout.
     */
    private int screenWidth;
    private int screenHeight;
    private LocaleManager localeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);
        // initData must run before initViews, because initViews reads skipFromPage.
        // readVideoMetadata runs after both because it needs the screen size and videoView.
        initData();
        initViews();
        // Only built here; the request itself is sent from onStart.
        if (permissionHelper == null) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionHelper = new PermissionRequester(this, permissions, this);
        }

        // Only the view size is set here; playback waits for the surface and the permission.
        if (!TextUtils.isEmpty(videoPath)) { // Init video layout ratio.
            readVideoMetadata(videoPath);
        }
    }

    private void initData() {
        // Get screen info
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // skipFromPage defaults to 0, so a missing extra opens the page in save mode.
        if (getIntent() != null) {
            videoPath = getIntent().getStringExtra("video_path");
            skipFromPage = getIntent().getIntExtra("skip_from_page", 0);
        }

        // One share type is dropped before counting. If, say, only ShareType.Other remains, the
        // size is 1 and the share button calls shareVideo(Other) directly.
        List<ShareHelper.ShareType> shareTypes = ShareHelper.getAvailableShareTypes();
        if (shareTypes.contains(ShareHelper.ShareType.Snapchat)) {
            shareTypes.remove(ShareHelper.ShareType.Snapchat);
        }
        // If it only has <=1 apps, share directly. Otherwise pop the share menu.
        if (shareTypes.size() <= 1) {
            useDirectShare = true;
        }
    }

    private void initViews() {
        localeManager = LocaleManager.getInstance();
        // Root clicks reach onClick: without permission they open the app settings, with
        // permission they hit the default branch and do nothing.
        View rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(this);

        videoView = (TextureView) findViewById(R.id.video_view_play);
        videoView.setSurfaceTextureListener(this);

        backImage = (ImageView) findViewById(R.id.video_back_img);
        shareImage = (ImageView) findViewById(R.id.video_share_img);

        saveDeleteLayout = (SaveDeleteLayout) findViewById(R.id.save_or_delete);
        // Delete mode also marks videoPath as already saved by copying it into savedVideoPath.
        if (0 == skipFromPage) {
            saveDeleteLayout.setSaveMode();
        } else {
            savedVideoPath = videoPath;
            saveDeleteLayout.setDeleteMode();
        }

        backImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        saveDeleteLayout.setOnSaveDeleteListener(new SaveDeleteLayout.OnSaveDeleteListener() {
            @Override
            public void onSave(View view) {
                // Without storage permission the tap is ignored with no feedback.
                if (storageGranted) {
                    StatsReporter.report(21006);
                    saveVideo();
                }
            }

            @Override
            public void onDelete(View view) {
                if (storageGranted) {
                    StatsReporter.report(21007);
                    // On an unsaved page the saved copy is deleted at once; a page opened from
                    // saved media asks for confirmation first.
                    if (0 == skipFromPage) {
                        deleteVideo();
                    } else {
                        showDeleteDialog();
                    }
                }
            }
        });
    }

    /**
     * Creates a fresh player on each call, so videoSurface must already be set. It prepares
     * asynchronously and starts in onPrepared; looping means no completion handling is needed.
     */
    private void startPlayback() {
        if (!TextUtils.isEmpty(videoPath)) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(videoSurface);
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IOException ex) {
                mediaPlayer.release();
                mediaPlayer = null;
                ToastHelper.getInstance().show(localeManager.getString(R.string.video_not_found));
            }
        } else {
            // With an empty path no player is created and mediaPlayer stays null.
            ToastHelper.getInstance().show(localeManager.getString(R.string.video_not_found));
        }
    }

    /**
     * Any failure leaves width or height null, and then the view keeps the size given in the
     * layout file.
     */
    private void readVideoMetadata(String videoPath) {
        String width = null;
        String height = null;
        String rotation = null;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoPath);
            width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (Exception ex) {
            // ignored
        } finally {
            // Release sits in finally so the retriever is freed even when setDataSource throws.
            try {
                metaRetriever.release();
            } catch (Exception ex) {
                // ignored
            }
        }

        // Sizing needs both width and height; a missing rotation counts as 0. The parsing is
        // outside the try.
        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
            int videoWidth = Integer.valueOf(width);
            int videoHeight = Integer.valueOf(height);
            int rotateDegree = 0;

            if (!TextUtils.isEmpty(rotation)) {
                rotateDegree = Integer.valueOf(rotation);
            }
            adjustVideoLayout(videoWidth, videoHeight, rotateDegree);
        }
    }

    private void adjustVideoLayout(int videoWidth, int videoHeight, int rotation) {
        // Swapping makes the numbers match the displayed orientation: 1920x1080 with rotation 90
        // becomes 1080 wide and 1920 high, so it is treated as portrait.
        if (rotation == 90 || rotation == 270) { // Video is rotated.
            int tmpWidth = videoWidth;
            videoWidth = videoHeight;
            videoHeight = tmpWidth;
        }

        // Both ratios are height over width, so a larger value means a taller shape.
        float videoRatio = (float) videoHeight / videoWidth;
        float screenRatio = (float) screenHeight / screenWidth;
        FrameLayout.LayoutParams lp;

        // Landscape or square: full screen width, scaled height, centered. Screen 1080x1920 and
        // video 1920x1080 give ratio 0.5625 and height 607.
        if (videoWidth >= videoHeight) { // Landscape video
            lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            int landScapeHeight = (int) (videoRatio * screenWidth);
            lp.width = screenWidth;
            lp.height = landScapeHeight;
            lp.gravity = Gravity.CENTER;
        } else { // Portrait video
            // A portrait video no taller than the screen fills the width and sits at the top.
            // Video 1080x1440 gives ratio 1.333 <= 1.778, so the view is 1080x1440.
            if (videoRatio <= screenRatio) { // video ratio smaller than screen ratio, fill width.
                lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                int portraitHeight = (int) (videoRatio * screenWidth);
                lp.width = screenWidth;
                lp.height = portraitHeight;
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else { // video ratio greater than screen ratio, fill height.
                lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                lp.width = (int) (screenHeight / videoRatio);
                lp.height = screenHeight;
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
        }
    }

    /*-----------Implements callbacks of view.OnClickListener-----------*/
    @Override
    public void onClick(View v) {
        // Any click, the back button included, goes to the app settings until storage is granted.
        if (!storageGranted) { // No WRITE_EXTERNAL_STORAGE permission.
            PermissionUtils.openAppSettings(this);
        } else {
            switch (v.getId()) {
                case R.id.video_back_img:
                    finish();
                    break;
                case R.id.video_share_img:
                    StatsReporter.report(21005);
                    if (storageGranted) {
                        if (useDirectShare) {
                            shareVideo(ShareHelper.ShareType.Other);
                        } else {
                            // The popup is built on the first share tap and then reused.
                            if (sharePopup == null) {
                                showShareMenu();
                            }
                            sharePopup.show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts back the mode that matches skipFromPage after a failed save or delete has left the
     * layout in processing mode.
     */
    private void resetSaveDeleteLayout() {
        if (0 == skipFromPage) {
            saveDeleteLayout.setSaveMode();
        } else {
            saveDeleteLayout.setDeleteMode();
        }
    }

    /*----------Save video to gallery.----------*/
    private void saveVideo() {
        // Free space is checked before any copy starts; when it is low only a toast is shown.
        if (CameraStorage.isStorageLow()) {
            ToastHelper.getInstance().show(R.string.edit_free_space_low_tips_text);
        } else {
            // Processing mode lasts until handleMessage receives what 0 or 1.
            saveDeleteLayout.setProcessingMode();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    File sourceFile = new File(videoPath);
                    // The source file is copied, not moved, to a time-based name in the camera
                    // folder, so videoPath stays playable.
                    String fileName = CameraStorage.getVideoFileName(System.currentTimeMillis());
                    File targetFile = new File(CameraStorage.getCameraPath(), fileName);
                    boolean saveSucc = FileUtils.copyFile(sourceFile, targetFile);

                    if (saveSucc) {
                        MediaStoreUtils.scanMediaFile(context, targetFile.getPath());

                        // Success carries the new path in the bundle under "video_path"; failure
                        // sends the empty message 1.
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("video_path", targetFile.getPath());
                        msg.setData(bundle);
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            });
            thread.setName("saveVideoThread");
            thread.start();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                savedVideoPath = (String) msg.getData().get("video_path");
                // The saved file is scanned again here and a broadcast is sent with false;
                // deleteVideo sends the same broadcast with true.
                MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), savedVideoPath);

                ListenerManager.getInstance().sendMediaBroadcast(context, savedVideoPath, false);
                // The switch to delete mode waits 1000 ms, so the processing state stays visible
                // for a second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveDeleteLayout.setDeleteMode();
                    }
                }, 1000);
                break;
            case 1:
                resetSaveDeleteLayout();
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.video_save_failed));
                break;
            case 2:
                Bundle bundle = msg.getData();
                String path = bundle.getString("share_video_path");
                ShareHelper.ShareType shareType = (ShareHelper.ShareType) bundle.getSerializable("share_app_type");
                shareVideoTo(shareType, path);
                break;
            case 3: // Toast, Share video failed
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.video_share_failed));
                break;
            case 4:
                resetSaveDeleteLayout();
                ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.video_delete_failed));
                break;
            case 5:
                // Clearing savedVideoPath means that, with skipFromPage 0, the next share makes a
                // new temp copy and the page returns to save mode. A page opened from saved media
                // has nothing left to show, so it closes after 100 ms.
                savedVideoPath = null;
                if (0 == skipFromPage) {
                    saveDeleteLayout.setSaveMode();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
                break;
            default:
                break;
        }
    }

    /*---------Share video----------*/
    private void showShareMenu() {
        sharePopup = new SharePopupWindow(backImage, 2);
        sharePopup.setShareCallback(new SharePopupWindow.ShareCallback() {
            @Override
            public void onShareSelected(ShareHelper.ShareType shareType) {
                shareVideo(shareType);
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * Three routes: with nonzero skipFromPage, videoPath is shared as is; an unsaved page that was
     * saved earlier shares savedVideoPath; otherwise a temp copy is made on a worker thread and
     * shared from the UI thread through what 2, or what 3 on failure.
     */
    private void shareVideo(final ShareHelper.ShareType shareType) {
        if (!TextUtils.isEmpty(videoPath)) {
            if (0 == skipFromPage) {
                if (!TextUtils.isEmpty(savedVideoPath)) { // Already saved before
                    shareVideoTo(shareType, savedVideoPath);
                } else {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File sourceFile = new File(videoPath);
                            // The temp copy has a time-based name in the temp folder, which
                            // onDestroy clears with clearTempDirsAsync.
                            File targetFile = new File(CameraStorage.getTempDir(), CameraStorage.getVideoShareName(System
                                    .currentTimeMillis()));
                            boolean saveSucc = FileUtils.copyFile(sourceFile, targetFile);

                            if (saveSucc) {
                                String path = targetFile.getPath();
                                Message msg = Message.obtain();
                                msg.what = 2;
                                Bundle bundle = new Bundle();
                                bundle.putString("share_video_path", path);
                                // The share type goes into the bundle so that case 2 can hand it
                                // to shareVideoTo on the UI thread.
                                bundle.putSerializable("share_app_type", shareType);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        }
                    });
                    thread.setName("shareVideoThread");
                    thread.start();
                }
            } else {
                shareVideoTo(shareType, videoPath);
            }
        } else {
            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.video_share_failed));
        }
    }

    /**
     * ShareHelper.shareVideo returns whether sharing started; only a success is reported, under
     * the chosen type.
     */
    private void shareVideoTo(ShareHelper.ShareType shareType, String path) {
        boolean ret = ShareHelper.shareVideo(this, shareType, path);
        if (ret) {
            ShareHelper.reportShare(shareType);
        } else { // Sharing failed.
            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.video_share_failed));
        }
    }

    /**
     * Deletes savedVideoPath, never videoPath, in this order: the file, the MediaStore row whose
     * DATA equals the path, a media scan, the broadcast, then what 5. A missing file or a failed
     * delete sends what 4.
     */
    private void deleteVideo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.fileExists(savedVideoPath)) {
                    if (FileUtils.deleteFile(savedVideoPath)) {
                        // The row delete removes the gallery entry as well as the file on disk.
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + " =?", new String[]{savedVideoPath});
                        MediaStoreUtils.scanMediaFile(AppContextHolder.getContext(), savedVideoPath);
                        // The media broadcast is sent before the UI update is queued.
                        ListenerManager.getInstance().sendMediaBroadcast(context, savedVideoPath, true);
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        });
        thread.setName("deleteVideoThread");
        thread.start();
    }

    private void showDeleteDialog() {
        // Only the Yes button starts deleteVideo; No just dismisses the dialog.
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMessage(getResources().getString(R.string.delete_video_dialog));
        dialog.setNoButtonText(getResources().getString(R.string.dialog_cancel));
        dialog.setYesButtonText(getResources().getString(R.string.delete));
        dialog.show();
        StatsReporter.report(21041);

        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(21042);
                deleteVideo();
            }
        });

        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(21043);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asking again on each start re-checks the permission after the user returns from the
        // settings screen that onClick opened.
        if (permissionHelper != null) {
            permissionHelper.requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes temp share copies once the page is destroyed.
        CameraStorage.clearTempDirsAsync();
        // The popup is dismissed and released only while it is showing.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            sharePopup.release();
        }
    }

    /*-----------Implements callbacks of PermissionCallback-----------*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // The helper turns these results into a call to onAllGranted or to onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionsDenied(List<String> deniedPermissions) {
        storageGranted = false;
    }

    @Override
    public void onAllGranted() {
        storageGranted = true;
        // The null check on mediaPlayer keeps repeated grants on later onStart calls from creating
        // a second player. The surface may still be null here, because onSurfaceTextureAvailable
        // creates it only when already granted.
        if (mediaPlayer == null && videoView != null && videoView.isAvailable()) {
            if (videoSurface == null) {
                videoSurface = new Surface(videoView.getSurfaceTexture());
            }
            startPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause calls stop, and a stopped MediaPlayer must be prepared again before start, so it
        // is reset and replayed.
        if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
            replayVideo();
        }
    }

    private void replayVideo() {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setLooping(true);
            // prepare here is synchronous on the UI thread; any failure is only printed and leaves
            // the player in whatever state it reached.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops only while playing; onResume then sees a player that is not playing and replays
        // it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /*----------Implements SurfaceTextureListener callbacks----------*/
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Playback starts here if storage permission is already granted; otherwise onAllGranted
        // starts it once the permission is granted.
        if (storageGranted) {
            videoSurface = new Surface(surface);
            startPlayback();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player and the Surface are released together when the texture goes away.
        releasePlayer();
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The null checks make repeated calls do nothing further once both are released.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }
}
