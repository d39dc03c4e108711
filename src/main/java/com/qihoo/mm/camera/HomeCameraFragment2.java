/*
 * Drives a camera page that shows a face-effect GL preview, passes user actions from a preview
 * panel to a camera session, and reports usage statistics. initViews builds the session from the
 * GL view and a photo capture controller. The session then calls back into this fragment for
 * focus, camera open and close, face detection, and saved photos or recordings. Preview resume and
 * pause run only when the three requested permissions are granted and the page is visible, and
 * visibility comes from setUserVisibleHint. A permission requester started in onStart sets the
 * granted state through onAllGranted or onPermissionsDenied, and two inner classes split the panel
 * callbacks into session commands and statistics reports.
 */
package com.qihoo.mm.camera;

import android.Manifest;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldabex.fusdk.FaceUnityGLSurfaceView;
import com.meldabex.fusdk.OnFaceDetectListener;
import com.meldabex.fusdk.entity.PathCategory;
import com.meldabex.fusdk.entity.PathGenerator;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.capture.CameraConfig;
import com.qihoo.mm.camera.capture.CaptureListener;
import com.qihoo.mm.camera.capture.CameraSettings;
import com.qihoo.mm.camera.capture.FileSoundPlayer;
import com.qihoo.mm.camera.capture.fusdk.CameraSession;
import com.qihoo.mm.camera.capture.fusdk.CameraSessionBuilder;
import com.qihoo.mm.camera.capture.fusdk.FaceUnityEngineAdapter;
import com.qihoo.mm.camera.capture.fusdk.PhotoCallback;
import com.qihoo.mm.camera.capture.fusdk.PhotoCaptureController;
import com.qihoo.mm.camera.download.dysticker.config.StickerConfig;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.download.dysticker.bean.FaceUnityDynamicSticker;
import com.qihoo.mm.camera.eventbus.EventMessage;
import com.qihoo.mm.camera.eventbus.EventCameraTabSelected;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.filterdata.FilterTempDataManager;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.loader.local.LocalZipPaths;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.fragment.BaseFragment;
import com.qihoo.mm.camera.utils.ActivityUtils;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.preivewpanel.PreviewConfig;
import com.qihoo.mm.camera.widget.preivewpanel.PreviewPanel2;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeCameraFragment2 extends BaseFragment implements View.OnClickListener, OnFaceDetectListener,
        PhotoCallback,
        CaptureListener.Callback,
        CameraSettings,
        PermissionRequester.PermissionCallback {

    private View rootView;
    private PreviewPanel2 previewPanel;
    private FaceUnityGLSurfaceView cameraPreview;
    private RelativeLayout faceNotDetectedLayout;

    /**
     * Built in initViews, so it stays null until onCreateView has run; the lifecycle methods check
     * it for that reason.
     */
    private CameraSession faceUnityController;

    /**
     * Seeded in onCreate from the permissions the activity currently lacks, then updated by the
     * requester callbacks. It gates preview resume, volume-key handling, the root-layout click and
     * the panel's permission interceptor.
     */
    private boolean permissionsGranted = false;
    /**
     * Each of these three flags is true when its permission is absent from the last denied list,
     * and onAllGranted sets all three true. onDestroy reports them as "1" or "0".
     */
    private boolean cameraPermissionDenied = false;
    private boolean storagePermissionDenied = false;
    private boolean audioPermissionDenied = false;
    /**
     * Reassigned on every onCameraOpened; while it is false the panel's camera-unavailable
     * interceptor returns true.
     */
    private boolean cameraAvailable = false; // 相机是否可用

    private PermissionRequester permissionRequester;
    private FileSoundPlayer stickerSoundPlayer;
    /**
     * Config of the last applied server sticker. Its filter field tells whether leaving that
     * sticker must put the "nature" filter back; it is null after a local sticker or a removal.
     */
    private StickerConfig previousSticker;
    /**
     * Last selected sticker item; it is read only to add a sticker id to the capture and
     * filter-intensity reports, and is null after a clear or removal.
     */
    private DynStickerItem currentSticker;
    /**
     * Set false by the opening, closed and error callbacks and true by onCameraOpened; the panel's
     * before-open interceptor reads it.
     */
    private boolean cameraOpened = false;
    /**
     * Last value passed to setUserVisibleHint, compared with the new value there to detect a
     * visibility change.
     */
    private boolean pageVisible = false;
    /**
     * True while a sticker is applied; onFaceDetectFailed shows the no-face hint only in that
     * state.
     */
    private boolean faceDetectionActive = false;
    /**
     * Lets onCameraOpened apply the "nature" filter on the first open only, so later opens keep
     * whatever filter was chosen.
     */
    private boolean firstPreviewPending = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fragment lifecycle order is onCreate, onCreateView, onActivityCreated, so the session
        // built in initViews already exists here and gets the saved state.
        if (faceUnityController != null) {
            faceUnityController.restoreState(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration serves the two onEventMainThread handlers below; the matching unregister is
        // the last step of onDestroy.
        EventBus.getDefault().register(this);

        // The requester is built once per fragment instance. Seeding permissionsGranted from the
        // currently denied list means an app that already holds all three permissions starts in
        // the granted state.
        if (permissionRequester == null) {

            List<String> permissionRequired = new ArrayList<>();
            permissionRequired.add(Manifest.permission.RECORD_AUDIO);
            permissionRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionRequired.add(Manifest.permission.CAMERA);

            permissionRequester = new PermissionRequester(this, permissionRequired, this);


            List<String> missingPermissions = PermissionUtils.getDeniedPermissions(getActivity(),
                    permissionRequired);
            permissionsGranted = missingPermissions.isEmpty();
        }
        // A new player on each onCreate; onDestroy releases it.
        stickerSoundPlayer = new FileSoundPlayer(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home_camera2, container, false);
        initViews(savedInstanceState);
        return rootView;
    }

    private View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    private void initViews(Bundle savedInstanceState) {
        faceNotDetectedLayout = (RelativeLayout) findViewById(R.id.rl_face_not_detected);
        findViewById(R.id.root_layout).setOnClickListener(this);
        previewPanel = (PreviewPanel2) findViewById(R.id.preview_panel);
        previewPanel.setFilters(new ArrayList<>());

        previewPanel.setPreviewPanelController(new PreviewPanelController());
        previewPanel.setOperationFeedback(new PreviewOperationFeedback());

        // Each method returns true for a state in which the panel is to intercept an action:
        // missing permissions, low storage (which also shows a toast), a camera not yet opened, or
        // an unusable camera.
        previewPanel.setOnPreviewActionInterceptor(new PreviewPanel2.PreviewActionInterceptor() {
            @Override
            public boolean interceptWithoutPermission() {
                return !permissionsGranted;
            }

            @Override
            public boolean interceptOnLowStorage() {
                boolean intercept = false;
                if (CameraStorage.isStorageLow()) {
                    ToastHelper.getInstance().show(R.string.main_free_space_low_tips);
                    intercept = true;
                }
                return intercept;
            }

            @Override
            public boolean interceptBeforeCameraOpened() {
                return !cameraOpened;
            }

            @Override
            public boolean interceptWhenCameraUnavailable() {
                return !cameraAvailable;
            }
        });
        cameraPreview = (FaceUnityGLSurfaceView) findViewById(R.id.camera_preview);
        // Stays hidden until permissions are granted. setUserVisibleHint and onAllGranted make it
        // visible, and onPermissionsDenied sets it back to GONE.
        cameraPreview.setVisibility(View.GONE);
        previewPanel.setSurfaceView(cameraPreview);

        // One adapter acts as the session engine and is also wrapped by the photo capture
        // controller. The GL view serves as the session's preview callback and GL view too.
        FaceUnityEngineAdapter cameraManager = new FaceUnityEngineAdapter(cameraPreview);
        // The first filter is applied once the camera opens.
        faceUnityController = new CameraSessionBuilder()
                .setActivity(getActivity())
                .setListener((CaptureListener.Callback) this)
                .setCameraController(new PhotoCaptureController(cameraManager, this, cameraPreview))
                .setEngine(cameraManager)
                .setFaceDetectListener(this)
                .setPreviewCallback(cameraPreview)
                .setGlView(cameraPreview)
                .build();
        // Initialization gets the same saved bundle that onActivityCreated later hands to
        // restoreState.
        faceUnityController.initialize(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (permissionRequester != null) {
            // Runs on every start, so permissions changed in system settings are checked again on
            // return. The result arrives through onAllGranted or onPermissionsDenied.
            permissionRequester.requestPermissions();
        }
    }

    @Override
    public void onStop() {
        if (faceUnityController != null) {
            // The session check also covers previewPanel, since both are set in initViews.
            // Stopping re-enables saving on the session, closes the sticker panel and pauses
            // sticker audio.
            faceUnityController.enableSaving();
            previewPanel.onStickerClosed();
            stickerSoundPlayer.pause();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both conditions are needed: while the page is not visible, the session is resumed by
        // setUserVisibleHint when the page turns visible instead.
        if (permissionsGranted && pageVisible) {
            faceUnityController.onResume();
            stickerSoundPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, and also resets the panel's post-capture state.
        if (permissionsGranted && pageVisible) {
            faceUnityController.onPause();
            previewPanel.resetAfterCapture();
            stickerSoundPlayer.pause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        // 第一次【可见】时，显示滤镜滑动提示
        if (isVisible && permissionsGranted
                && !SharedPrefs.getBoolean(getContext(), "key_filter_switch_guide_status", false)) {
            if (previewPanel != null) {
                previewPanel.showFilterSwitchGuide();
            }
        }

        // Only a change from the previous pageVisible acts, so a repeated hint with the same value
        // does nothing. Hiding uses INVISIBLE, and GONE stays reserved for the missing-permission
        // state.
        if (cameraPreview != null && permissionsGranted) {
            // page从【可见】变【不可见】
            if (pageVisible && !isVisible) {
                cameraPreview.setVisibility(View.INVISIBLE);
                if (faceUnityController != null) {
                    faceUnityController.onPause();
                    previewPanel.resetAfterCapture();
                }
                if (stickerSoundPlayer != null) {
                    stickerSoundPlayer.pause();
                }
            } else if (!pageVisible && isVisible) { // page从【不可见】变【可见】
                StatsReporter.report(20059);
                cameraPreview.setVisibility(View.VISIBLE);
                if (faceUnityController != null) {
                    faceUnityController.onResume();
                    previewPanel.refreshFilterPanel();
                }
                if (stickerSoundPlayer != null) {
                    stickerSoundPlayer.resume();
                }
            }
        }
        // Updated even without permissions, so onAllGranted can tell whether the page is showing
        // when the grant arrives.
        pageVisible = isVisible;
    }

    public void setGoods(Goods goods) {
        // Acts only while the panel is attached to a parent. The post defers showFilterPreview
        // until the panel's UI-thread queue runs it.
        if (this.previewPanel != null && this.previewPanel.getParent() != null) {
            previewPanel.post(new Runnable() {
                @Override
                public void run() {
                    previewPanel.showFilterPreview(goods);
                }
            });
        }
    }

    /** A sticker applied from the sticker store is worn as if it were picked in the sticker panel. */
    public void setSticker(final DynStickerItem sticker) {
        // Same attachment check and deferral as setGoods. A fresh controller works here because
        // PreviewPanelController has no fields and writes only this fragment's state.
        if (this.previewPanel != null && this.previewPanel.getParent() != null) {
            previewPanel.post(new Runnable() {
                @Override
                public void run() {
                    new PreviewPanelController().onStickerSelected(sticker);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (faceUnityController != null) {
            // Session state is written into the same bundle that initialize and restoreState later
            // receive.
            faceUnityController.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (faceUnityController != null) {
            // The session and the sound player are released before the permission statistics are
            // sent.
            faceUnityController.release();
        }
        if (stickerSoundPlayer != null) {
            stickerSoundPlayer.release();
        }

        super.onDestroy();
        // Every permission is reported as "1" when all were granted. Otherwise each flag gives "1"
        // when that permission was missing from the last denied list; for example, with only
        // camera denied the values are "0", "1", "1".
        if (permissionsGranted) {
            StatsReporter.report(23001, "1", "1", "1");
        } else {
            StatsReporter.report(23001,
                    cameraPermissionDenied ? "1" : "0",
                    storagePermissionDenied ? "1" : "0",
                    audioPermissionDenied ? "1" : "0");
        }
        // Unregistered last, after the report, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.root_layout: {
                // Tapping the root layout while permissions are missing opens the app's system
                // settings; with permissions granted the tap does nothing.
                if (!permissionsGranted) {
                    PermissionUtils.openAppSettings(getContext());
                }
            }
            break;
            default:
        }
    }

    @Override
    public void onStateChanged(final boolean success) {}

    @Override
    public void onAutoFocus(Camera camera, final boolean success) {
        // false marks automatic focus here; onManualFocus passes true for a tap focus.
        previewPanel.onFocusDone(false, success);
    }

    @Override
    public void onManualFocus(Camera camera, final boolean success) {
        previewPanel.onFocusDone(true, success);
    }

    @Override
    public void onCameraClosing() {
        // Locks the panel preview while the camera closes.
        previewPanel.lockPreview();
    }

    @Override
    public void onFrontCameraChanged(final boolean front) {
        // For the front camera the captured-picture view is shown with no bitmap; otherwise a
        // loading indicator is shown.
        if (front) {
            previewPanel.showCapturedPicture((Bitmap) null);
        } else {
            previewPanel.showLoading();
        }
    }


    @Override
    public void onPhotoSaved(String outputPath, final boolean success, final boolean fromCamera) {
        // A save from the camera only hides the captured picture. Other saves hide the loading
        // indicator and, on success, open the editor with the session's current filter path, or
        // null when there is no config. The launch is skipped when isActive is false.
        if (fromCamera) {
            previewPanel.hideCapturedPictureDelayed();
        } else {
            previewPanel.hideLoading();
            if (success) {
                String filterId = null;
                if (faceUnityController != null && faceUnityController.getConfig() != null) {
                    filterId = faceUnityController.getConfig().getFilterPath();
                }
                if (isActive) {
                    IntentLauncher.startEdit(getContext(), outputPath, filterId, EditActivity.FromType.Camera);
                }
            }
        }
    }

    @Override
    public void onCaptureFinished() {
        StatsReporter.report(20162);
    }

    @Override
    public void onRecordSaved(String outputPath, final boolean success, final boolean fromCamera) {
        StatsReporter.report(20163);

        // Each beauty level is reported in its own event, plus one extra event when any level is
        // non-zero. The local named filter holds the whitening level.
        PreviewConfig previewConfig = previewPanel.getPreviewConfig();
        int smooth = previewConfig.getSmoothLevel();
        int thinFace = previewConfig.getThinFaceLevel();
        int filter = previewConfig.getWhiteningLevel();
        int ruddy = previewConfig.getRuddyLevel();
        int bigEye = previewConfig.getBigEyeLevel();
        if (smooth != 0 || thinFace != 0 || filter != 0 || ruddy != 0 || bigEye != 0) {
            StatsReporter.report(20132);
        }
        StatsReporter.report(20138, filter);
        StatsReporter.report(20139, smooth);
        StatsReporter.report(20140, ruddy);
        StatsReporter.report(20141, thinFace);
        StatsReporter.report(20142, bigEye);

        // Mirrors onPhotoSaved but opens the video viewer at position 0, and it hides the loading
        // indicator whether or not the save succeeded.
        if (!fromCamera) {
            if (success) {
                if (isActive) {
                    IntentLauncher.startVideoView(getContext(), outputPath, 0);
                }
            }
            previewPanel.hideLoading();
        } else {
            previewPanel.hideCapturedPictureDelayed();
        }
    }

    @Override
    public void onFileDiscarded(String path) {
        // A null path or a path with no file is ignored; otherwise the file is deleted.
        if (path != null && new File(path).exists()) {
            FileUtils.deleteFile(new File(path));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            // The requester turns the raw result into a call to onAllGranted or
            // onPermissionsDenied.
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionsDenied(List<String> deniedPermissionList) {
        // Hides the preview and shows a single tip for the first denied permission in the order
        // camera, storage, audio.
        permissionsGranted = false;
        if (cameraPreview.getVisibility() != View.GONE) {
            cameraPreview.setVisibility(View.GONE);
        }

        // Each flag is the negation of being in the denied list, so it is true for a granted
        // permission and false for a denied one. For example, the denied list [storage, audio]
        // gives camera true and storage false, so the storage tip shows.
        cameraPermissionDenied = !deniedPermissionList.contains(Manifest.permission.CAMERA);
        storagePermissionDenied = !deniedPermissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        audioPermissionDenied = !deniedPermissionList.contains(Manifest.permission.RECORD_AUDIO);

        // 此处顺序，更改需细心
        if (!cameraPermissionDenied) {
            previewPanel.showCameraUnableTips(R.string.camera_permission_tips);
        } else if (!storagePermissionDenied) {
            previewPanel.showCameraUnableTips(R.string.access_storage_permission_tips);
        } else if (!audioPermissionDenied) {
            previewPanel.showCameraUnableTips(R.string.audio_record_permission_tips);
        }
    }

    @Override
    public void onAllGranted() {
        // grantedNow is true only on a change from not granted to granted. When permissions were
        // already held, onResume or setUserVisibleHint has already resumed the session, so it is
        // not resumed twice.
        boolean grantedNow = !permissionsGranted;
        permissionsGranted = true;
        // A grant made while the camera page shows brings the preview up at once.
        if (grantedNow && pageVisible && cameraPreview != null) {
            cameraPreview.setVisibility(View.VISIBLE);
            faceUnityController.onResume();
        }
        // true here keeps the meaning set in onPermissionsDenied, a granted permission, so
        // onDestroy reports "1" for each.
        cameraPermissionDenied = true;
        storagePermissionDenied = true;
        audioPermissionDenied = true;

        // Shown here as well as in setUserVisibleHint, because the visibility hint may have come
        // before the grant.
        if (!SharedPrefs.getBoolean(getContext(), "key_filter_switch_guide_status", false)) {
            if (previewPanel != null) {
                previewPanel.showFilterSwitchGuide();
            }
        }
    }

    @Override
    public void onCameraOpening() {
        // Cleared while opening, so the before-open interceptor stays active until onCameraOpened.
        cameraOpened = false;
    }

    @Override
    public void onCameraOpened(Camera camera, final boolean cameraAvailable) {
        cameraOpened = true;

        previewPanel.hideCapturedPictureDelayed();

        // A toast appears every time the camera opens in an unusable state.
        this.cameraAvailable = cameraAvailable;
        if (!this.cameraAvailable) {
            ToastHelper.getInstance().show(R.string.unable_to_use_camera);
        }

        if (firstPreviewPending) {
            previewPanel.filterByName("nature");
            firstPreviewPending = false;
        }

        // The panel's frame mode follows the session config's ratio on every open.
        previewPanel.setFrameMode(faceUnityController.getConfig().getFrameRatio());

    }

    @Override
    public void onCameraClosed() {
        cameraOpened = false;
    }

    @Override
    public void onCameraError() {
        cameraOpened = false;
    }

    @Override
    public void onFaceDetectSuccess() {
        // Success hides the hint whether or not a sticker is active.
        faceNotDetectedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFaceDetectFailed() {
        // With no sticker applied, failures are ignored, so the hint and its report appear only
        // for stickers.
        if (faceDetectionActive) {
            faceNotDetectedLayout.setVisibility(View.VISIBLE);
            StatsReporter.report(20116);
        }
    }

    private void refreshPreviewPanel() {
        if (previewPanel != null) {
            previewPanel.toggleStickerPanel();
        }
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread. Each tab-selected
     * event toggles the sticker panel.
     */
    public void onEventMainThread(EventCameraTabSelected event) {
        refreshPreviewPanel();
    }

    public void onEventMainThread(EventMessage event) {
        // Only type 1 is handled, by resetting the filter panel; other types have no effect.
        switch (event.getType()) {
            case 1:
                previewPanel.resetFilterPanel();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Volume keys are always consumed, even without permissions, so they never reach the
        // default handling. With permissions granted and a panel present they are passed to the
        // panel.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (permissionsGranted && previewPanel != null) {
                    previewPanel.onKeyDown(keyCode, event);
                }
                return true;
            }
            default: {
                consumed = super.onKeyDown(keyCode, event);
            }
            break;
        }
        return consumed;
    }

    /**
     * Turns panel actions into session calls. With no fields of its own, it can be created anew by
     * setSticker.
     */
    private class PreviewPanelController implements PreviewPanel2.PreviewPanelController {
        @Override
        public void onCameraSwitch() {
            faceUnityController.switchCamera();
        }

        @Override
        public void onRecordResume() {
            // onRecordResume enables saving on the session and onRecordStop disables it.
            faceUnityController.enableSaving();
        }

        @Override
        public void onGalleryClick() {
            if (isActive) {
                IntentLauncher.startPhotos(getContext(), false, PhotoFromType.FROM_CAMERA);
            }

            // The transition is applied even when isActive is false and no activity was started.
            getActivity().overridePendingTransition(R.anim.in_from_bottom, 0);
        }

        @Override
        public void onFocusTap(float x, float y) {
            faceUnityController.focusAt(x, y);
        }

        @Override
        public int toggleFlash() {
            return faceUnityController.toggleFlash();
        }

        @Override
        public void onSettingClick() {
            if (isActive) {
                IntentLauncher.startSettings(getContext());
            }
            getActivity().overridePendingTransition(R.anim.in_from_bottom, 0);
        }

        @Override
        public void onHomeClick() {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

        @Override
        public void setSmoothLevel(float smooth) {
            // Beauty sliders map one to one onto session parameters: smooth to blur, whitening to
            // color, ruddy to red, thin face to cheek thinning, big eye to eye enlarging.
            faceUnityController.setBlurLevel(smooth);
        }

        @Override
        public void setWhiteningLevel(float whiten) {
            faceUnityController.setColorLevel(whiten);
        }

        @Override
        public void setRuddyLevel(float ruddy) {
            faceUnityController.setRedLevel(ruddy);
        }

        @Override
        public void setThinFaceLevel(float thinFace) {
            faceUnityController.setCheekThin(thinFace);
        }

        @Override
        public void setBigEyeLevel(float bigEye) {
            faceUnityController.setEnlargeEye(bigEye);
        }

        @Override
        public void onBeautyReset() {
            faceUnityController.resetFilterParams();
            StatsReporter.report(20102);
        }

        @Override
        public void onStickerSelected(DynStickerItem stickerItem) {
            // Stored before branching; the removal branch below sets it back to null.
            currentSticker = stickerItem;
            // Three cases: a local sticker addressed under the local sticker directory; a server
            // sticker whose config lists at least one sticker; otherwise the sticker is removed.
            if (stickerItem.itemType == DynStickerItem.StickerItemType.LOCAL_STICKER) {
                if (stickerItem.faceUnitySticker == FaceUnityDynamicSticker.NONE) {
                    StatsReporter.report(20111);
                } else {
                    StatsReporter.report(20112);
                }

                // Local stickers play no music, so any running sticker sound is released.
                stickerSoundPlayer.release();
                String stickerPath = stickerItem.faceUnitySticker.value;
                String itemBundlePath = PathGenerator.generate(PathCategory.PATH_DISK,
                        LocalZipPaths.getDysDir(), stickerPath);
                faceUnityController.setDynamicSticker(itemBundlePath, stickerPath,
                        stickerItem.faceUnitySticker.avatarMode);
                faceDetectionActive = true;
                // A local sticker sets no filter, so if the previous server sticker had set one,
                // the "nature" filter is put back.
                if (previousSticker != null && !TextUtils.isEmpty(previousSticker.filter)) {
                    previewPanel.filterByName("nature");
                }
                previousSticker = null;
            } else {
                // The config is loaded from the item's zip directory. A null config or a null or
                // empty sticker list falls through to removal.
                StickerConfig stickerInfo = StickerConfig.loadFromDir(stickerItem.getZipPath());
                if (stickerInfo != null && stickerInfo.stickers != null && !stickerInfo.stickers.isEmpty()) {
                    // Only the first listed sticker is applied.
                    String stickerName = stickerInfo.stickers.get(0);
                    String itemBundlePath = PathGenerator.generate(PathCategory.PATH_DISK, stickerInfo.path, stickerName);
                    faceUnityController.setDynamicSticker(itemBundlePath, stickerName, false);
                    faceDetectionActive = true;
                    StickerReporter.report(stickerItem.id);

                    // The sticker music starts, then the sticker's own filter is applied if it has
                    // one. Without one, a filter left by the previous sticker is replaced with
                    // "nature".
                    stickerSoundPlayer.playFile(stickerInfo.getMusicPath());
                    if (!TextUtils.isEmpty(stickerInfo.filter)) {
                        String bgmPath = PathGenerator.generate(PathCategory.PATH_DISK, stickerInfo.getFilterPath());
                        faceUnityController.setFilter(bgmPath, stickerInfo.filter);
                    } else if (previousSticker != null && !TextUtils.isEmpty(previousSticker.filter)) {
                        previewPanel.filterByName("nature");
                    }
                    // Remembered so the next selection or clear can undo this sticker's filter.
                    previousSticker = stickerInfo;
                } else {
                    // remove sticker
                    stickerSoundPlayer.release();
                    faceDetectionActive = false;
                    faceNotDetectedLayout.setVisibility(View.GONE);
                    currentSticker = null;

                    String stickerPath = FaceUnityDynamicSticker.NONE.value;
                    // Removal passes the NONE value with a path built from the sticker directory
                    // alone, as onStickerCleared does.
                    String itemBundlePath = PathGenerator.generate(PathCategory.PATH_DISK,
                            LocalZipPaths.getDysDir());
                    faceUnityController.setDynamicSticker(itemBundlePath, stickerPath,
                            false);

                    previousSticker = null;
                }
            }

        }

        @Override
        public void onStickerCleared() {
            faceDetectionActive = false;
            faceNotDetectedLayout.setVisibility(View.GONE);

            currentSticker = null;
            String stickerPath = FaceUnityDynamicSticker.NONE.value;
            String itemBundlePath = PathGenerator.generate(PathCategory.PATH_DISK,
                    LocalZipPaths.getDysDir());
            stickerSoundPlayer.release();

            // 贴纸可能带滤镜，退出贴纸需要去掉滤镜
            if (previousSticker != null && !TextUtils.isEmpty(previousSticker.filter)) {
                previewPanel.filterByName("nature");
                previousSticker = null;
            }
            faceUnityController.setDynamicSticker(itemBundlePath, stickerPath,
                    false);
            StatsReporter.report(20111);
        }

        @Override
        public void onRecordStart() {
            // The panel's record start takes a picture with sound through the session.
            faceUnityController.takePictureWithSound();
        }

        @Override
        public void onTimingCapture() {
            faceUnityController.takePicture();
            // After a timed picture, the empty captured-picture view shows while the host activity
            // is alive; otherwise a loading indicator shows if isActive.
            if (ActivityUtils.isAlive(hostActivity)) {
                previewPanel.showCapturedPicture((Bitmap) null);
            } else {
                if (isActive) {
                    previewPanel.showLoading();
                }
            }
        }

        @Override
        public void onFilterSelected(CameraFilter filterItem) {
            String filterId = filterItem.getId();
            // "id_origin", which getFilterName also reports for no selection, is mapped to the
            // NATURE value before the lookup, so choosing it applies the nature filter.
            if ("id_origin".equals(filterId)) {
                filterId = FilterTempDataManager.FaceUnityFilter.NATURE.value();
            }
            FilterTempDataManager.FaceUnityFilter filter = FilterTempDataManager.findFilter(filterId);
            // Every panel filter is applied with the same fixed asset path plus the found filter's
            // value.
            faceUnityController.setFilter("SCHEMA_ASSET://fu_beauty.mp3", filter.value());
        }

        @Override
        public void onRecordStop() {
            faceUnityController.disableSaving();
        }

        @Override
        public int changeFrameRatio() {
            return faceUnityController.changeFrameRatio();
        }
    }


    /**
     * Reports panel interactions as statistics events and never calls the session.
     */
    private class PreviewOperationFeedback implements PreviewPanel2.OperationFeedback {

        @Override
        public void onFlashToggled(int flashMode) {
            // 1 is reported for torch mode and 0 for any other flash mode.
            StatsReporter.report(20002, flashMode == CameraConfig.FLASH_MODE_TORCH ? 1L : 0L);
        }


        @Override
        public void onTimingCapture() {
            PreviewConfig previewConfig = previewPanel.getPreviewConfig();
            String filterId = getFilterName(previewConfig.getSelectedFilter());
            // Slots 0 to 4 hold beauty enabled, mapped beauty level, mapped shape level, flash and
            // mirror, and they are joined with commas.
            Object[] beautyValues = new Object[6];
            beautyValues[0] = previewConfig.isBeautyEnabled() ? 1 : 0;
            beautyValues[1] = toFaceUnityBeautyLevel(previewConfig.getBeautyLevel());
            beautyValues[2] = toFaceUnityShapeLevel(previewConfig.getShapeLevel());
            beautyValues[3] = previewConfig.isFlashEnabled() ? 1 : 0;
            beautyValues[4] = previewConfig.isMirrorEnabled() ? 1 : 0;
            String beautyString = TextUtils.join(",", beautyValues);
            StatsReporter.report(20001, filterId, beautyString);

            int smooth = previewConfig.getSmoothLevel();
            int thinFace = previewConfig.getThinFaceLevel();
            int whitening = previewConfig.getWhiteningLevel();
            int ruddy = previewConfig.getRuddyLevel();
            int bigEye = previewConfig.getBigEyeLevel();

            StatsReporter.report(20133, whitening);
            StatsReporter.report(20134, smooth);
            StatsReporter.report(20135, ruddy);
            StatsReporter.report(20136, thinFace);
            StatsReporter.report(20137, bigEye);
            // One extra event is sent when the five levels do not sum to zero.
            if (smooth + thinFace + whitening + ruddy + bigEye != 0) {
                StatsReporter.report(20104);
            }

            // 上报贴纸
            if (currentSticker != null) {
                if (currentSticker.itemType == DynStickerItem.StickerItemType.SERVER) {
                    if (currentSticker.id != null) {
                        StatsReporter.report(20153,
                                currentSticker.id, "");
                    }
                } else if (currentSticker.itemType == DynStickerItem.StickerItemType.LOCAL_STICKER) {
                    if (currentSticker.faceUnitySticker != null) {
                        StatsReporter.report(20153,
                                currentSticker.faceUnitySticker.value, "");
                    }
                }
            }
            // A second event is sent for any current sticker, whatever its type.
            if (currentSticker != null) {
                StatsReporter.report(20114);
            }

        }


        @Override
        public void onGalleryClick() {
            StatsReporter.report(20004);
        }

        @Override
        public void onCameraSwitched(boolean bottomPanelVisible) {
            StatsReporter.report(20003);
        }

        @Override
        public void onSettingClick() {
            StatsReporter.report(20005);
        }

        public void onBeautyClicked() {
            StatsReporter.report(20010);
        }

        public void onRecord(boolean enable) {
            StatsReporter.report(20017, enable ? 1L : 0L);
            if (currentSticker != null) {
                StatsReporter.report(20114);
            }
        }

        public void onShapeLevelChanged(int level) {
            StatsReporter.report(20011,
                    toFaceUnityShapeLevel(level));
        }

        @Override
        public void onSelfTimerChanged(int timingMode) {
            // Mode 2 is 3 seconds, 3 is 5 and 4 is 10; any other mode reports 0.
            int seconds = 0;
            switch (timingMode) {
                case 2: {
                    seconds = 3;
                    break;
                }
                case 3: {
                    seconds = 5;
                    break;
                }
                case 4: {
                    seconds = 10;
                    break;
                }
                default: {
                    break;
                }
            }
            StatsReporter.report(20012, seconds);
        }

        public void onStickerClicked() {
            StatsReporter.report(20018);
        }

        public void onFilterIntensityChanged(float percent) {
            PreviewConfig previewConfig = previewPanel.getPreviewConfig();

            String filterId = getFilterName(previewConfig.getSelectedFilter());
            // Two values: beauty enabled and the mapped beauty level. For example, enabled with
            // panel level 3 gives "1,1".
            String beautyString = TextUtils.join(",", new Object[]{
                    previewConfig.isBeautyEnabled() ? 1 : 0,
                    toFaceUnityBeautyLevel(previewConfig.getBeautyLevel())});
            StatsReporter.report(20019, String.valueOf(percent),
                    filterId, beautyString);

            if (currentSticker != null) {
                if (currentSticker.itemType == DynStickerItem.StickerItemType.SERVER) {
                    if (currentSticker.id != null) {
                        StatsReporter.report(20154,
                                currentSticker.id, "");
                    }
                } else if (currentSticker.itemType == DynStickerItem.StickerItemType.LOCAL_STICKER) {
                    if (currentSticker.faceUnitySticker != null && currentSticker.faceUnitySticker.value != null) {
                        StatsReporter.report(20154, currentSticker.faceUnitySticker.value, "");
                    }
                }
            }
        }

        @Override
        public void onFilterClick() {
            StatsReporter.report(20007);
        }

        @Override
        public void onFrameModeChanged(int frameMode) {
            StatsReporter.report(20008);
        }

        public void onEditClicked() {
            StatsReporter.report(20026);
        }

        public void onMirrorToggled(boolean enable) {
            // 0 is reported when the mirror is enabled and 1 when it is disabled.
            StatsReporter.report(20006, enable ? 0L : 1L);
        }

        public void onBeautyLevelChanged(int level) {
            StatsReporter.report(20016, toFaceUnityBeautyLevel(level));
        }

        /**
         * Maps panel levels to reported values: 0 gives 0, 1 gives 2, 3 gives 1, and any other
         * level, 2 included, gives 0.
         */
        private int toFaceUnityBeautyLevel(int level) {
            final int level4Statistics;
            switch (level) {
                case 0: {
                    level4Statistics = 0;
                    break;
                }
                case 1: {
                    level4Statistics = 2;
                    break;
                }
                case 3: {
                    level4Statistics = 1;
                    break;
                }
                default: {
                    level4Statistics = 0;
                }
            }
            return level4Statistics;
        }

        /**
         * Only level 3 maps to 2; every other level reports 0.
         */
        private int toFaceUnityShapeLevel(int level) {
            final int level4Statistics;
            switch (level) {
                case 0: {
                    level4Statistics = 0;
                    break;
                }
                case 3: {
                    level4Statistics = 2;
                    break;
                }
                default: {
                    level4Statistics = 0;
                }
            }
            return level4Statistics;
        }

        private String getFilterName(CameraFilter filterItem) {
            // No selected filter is reported as "id_origin", the same id that onFilterSelected
            // treats as the nature filter.
            return filterItem != null ? filterItem.getId() : "id_origin";

        }
    }
}
