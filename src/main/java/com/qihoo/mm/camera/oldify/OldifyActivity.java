/*
 * Runs the capture screen for the oldify feature. It starts the shared OldifyManager engine and
 * builds a CameraController that renders a GL preview, prefers the front camera and takes single
 * pictures. It opens the edit screen once two things have happened: the engine has answered and a
 * photo has been saved, in either order. Camera and storage permission state sets previewEnabled,
 * which decides whether the preview is shown and whether lifecycle calls are forwarded to the
 * controller and the GL view. The gallery button, the volume keys and the back key check the tips
 * overlay and the dialog before they act. One-time and once-a-day hints are kept in SharedPrefs.
 */
package com.qihoo.mm.camera.oldify;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovo.xcamera.oldify.OldifyManager;
import com.evrovo.xcamera.xfilter.XCameraGLSurfaceView;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.capture.CameraController;
import com.qihoo.mm.camera.capture.CameraControllerBuilder;
import com.qihoo.mm.camera.capture.CaptureListener;
import com.qihoo.mm.camera.capture.GLSurfaceRenderer;
import com.qihoo.mm.camera.capture.PictureCapture;
import com.qihoo.mm.camera.capture.PreviewLayoutAnimator;
import com.qihoo.mm.camera.capture.SaveListener;
import com.qihoo.mm.camera.capture.CameraSettings;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.utils.DateUtils2;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo.mm.camera.widget.preivewpanel.MediaToggle;
import com.qihoo.mm.camera.widget.preivewpanel.TipsView;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own camera settings, save, capture and permission callback, so the controller and
 * the permission requester report straight back into the fields below.
 */
public class OldifyActivity extends BaseActivity implements CameraSettings, SaveListener, CaptureListener, PermissionRequester.PermissionCallback {

    /**
     * True only when every requested permission is already granted. It gates preview visibility,
     * lifecycle forwarding and the volume-key shutter.
     */
    private boolean previewEnabled = false;
    /**
     * engineReady and imageReady are the two halves of the gate in openEditorIfReady. Each is set
     * only by its own callback, and neither is cleared in this class.
     */
    private boolean engineReady;
    private boolean imageReady;
    private String imagePath;
    private RelativeLayout rootLayout;
    private View bottomLayout;
    private LoadingView loadingView;
    private View toastTips, photoSelectTips;
    private TipsView tipsView;
    private PermissionRequester permissionManager;
    /**
     * Despite their names, these two flags hold true when the permission is absent from the denied
     * list, so false means that permission was denied.
     */
    private boolean cameraDenied = false;
    private boolean storageDenied = false;

    private XCameraGLSurfaceView previewView;
    private PreviewLayoutAnimator cameraHelper;
    private CameraController captureController;
    private MediaToggle takePictureToggle;
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        // The engine starts before the layout exists, so its callback can arrive before any photo;
        // openEditorIfReady handles either order.
        initXCamera();
        // readExtras only records the source extra and returns true, so the layout branch is the
        // one taken.
        if (readExtras(getIntent()) == false) {
            finish();
        } else {
            setContentView(R.layout.activity_oldify);
            rootLayout  = (RelativeLayout) findViewById(R.id.oldify_root);
            bottomLayout = findViewById(R.id.oldify_bottom_layout);
            loadingView = (LoadingView) findViewById(R.id.oldify_loading);
            toastTips = findViewById(R.id.oldify_toast_tips);
            takePictureToggle = (MediaToggle) findViewById(R.id.oldify_take_picture);
            // The shutter also reacts to volume keys and stays in picture-only mode. The
            // interceptor below never blocks a tap.
            takePictureToggle.setHandleVolumeKey(true);
            takePictureToggle.setRecordEnabled(false);
            takePictureToggle.setOnToggleInterceptor(new MediaToggle.ToggleInterceptor() {
                @Override
                public boolean shouldIntercept() {
                    return false;
                }
            });
            takePictureToggle.setOnToggleListener(new MediaToggle.ToggleListenerAdapter() {
                @Override
                public void onClick() {
                    // Each tap reports its stat and then asks the controller for a picture; the
                    // result comes back through onPictureTaken and onPhotoSaved.
                    StatsReporter.report(28007);
                    captureController.takePicture();
                }
            });
            findViewById(R.id.oldify_gallery).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    StatsReporter.report(28003);
                    // The pref starts false, so the first gallery tap stores true and shows the
                    // explanatory tips instead of the picker. The overlay's own button then opens
                    // the picker, and later taps open it directly.
                    boolean isFirstTime = SharedPrefs.getBoolean(OldifyActivity.this,"oldify_select_photo_tips",false);
                    if(!isFirstTime)
                    {
                        SharedPrefs.putBoolean(OldifyActivity.this,"oldify_select_photo_tips",true);
                        showPhotoSelectTips();
                    }else{
                        IntentLauncher.startPhotos(OldifyActivity.this, false, PhotoFromType.FROM_OLDIFY);
                    }
                }
            });

            findViewById(R.id.oldify_camera_switcher).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsReporter.report(28005);
                    captureController.switchCamera();
                }
            });

            findViewById(R.id.oldify_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsReporter.report(28002);
                    // Routes through onBackPressed so the overlay check there also applies to the
                    // home button.
                    onBackPressed();
                }
            });

            /** 申请相机和存储权限 **/
            if (permissionManager == null) {
                // Both permissions go into one requester, and the preview is enabled only if
                // neither is currently denied. The null check passes on a fresh onCreate because
                // the field starts null.
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.CAMERA);
                permissionManager = new PermissionRequester(this, permissions, this);
                previewEnabled = PermissionUtils.getDeniedPermissions(this, permissions).isEmpty();
            }

            // Capture is set up even without permissions; setupCapture hides the preview in that
            // case.
            setupCapture(savedInstanceState);
            showToastTips();
        }
    }

    private void initXCamera() {
        // 初始化滤镜引擎
        OldifyManager.getInstance().addCallback(new BlankProcessListener() {
            @Override
            public void onResult(boolean success) {
                // Any result, success or not, marks the engine ready and then tries to open the
                // editor.
                engineReady = true;
                openEditorIfReady();
            }
        });
        // init runs after the callback is registered, so its result cannot be missed.
        OldifyManager.getInstance().init();
    }


    private void showToastTips() {
        // Shows the tip at most once per calendar day. The stored timestamp (0 on first run) is
        // compared with today and then replaced with now. The tip is hidden again 3000 ms later by
        // a runnable posted on loadingView.
        long oldTime = SharedPrefs.getLong(this, "oldify_toast_pop_data", 0l);
        if(!DateUtils2.isSameDay(this,oldTime)) {
            SharedPrefs.putLong(this,"oldify_toast_pop_data",System.currentTimeMillis());
            StatsReporter.report(28006);
            toastTips.setVisibility(View.VISIBLE);
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastTips.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    private void showPhotoSelectTips(){
        StatsReporter.report(28004);
        // Inflating the ViewStub replaces it in the layout. photoSelectTips keeps the inflated
        // view so that onBackPressed and onKeyDown can test its visibility.
        final View tips = ((ViewStub)findViewById(R.id.photo_select_tips)).inflate();
        photoSelectTips = tips;
        // With the close button hidden, the only way out of the overlay is the confirm button,
        // which hides it and opens the picker.
        tips.findViewById(R.id.close).setVisibility(View.GONE);
        ((LocaleTextView)tips.findViewById(R.id.title)).setLocalText(R.string.oldify_title);
        ((LocaleTextView)tips.findViewById(R.id.tips)).setLocalText(R.string.oldify_dialog_select_tips);
        ((ImageView)tips.findViewById(R.id.img)).setImageResource(R.mipmap.photo_oldify_pop);

        View confirmView = tips.findViewById(R.id.i_know);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                tips.setVisibility(View.GONE);
                IntentLauncher.startPhotos(OldifyActivity.this, false, PhotoFromType.FROM_OLDIFY);
            }
        });

        tips.setVisibility(View.VISIBLE);
    }

    private void setupCapture(Bundle bundle) {
        previewView = (XCameraGLSurfaceView) findViewById(R.id.oldify_preview);
        // Without permissions the GL view is removed from the layout, and onResume and onPause
        // then skip it because previewEnabled stays false.
        if (!previewEnabled) {
            previewView.setVisibility(View.GONE);
        }

        GLSurfaceRenderer preview = new GLSurfaceRenderer(previewView);

        // The controller reports state and captures back to this activity and renders through the
        // GL renderer. It uses a PictureCapture module on that same renderer, has no preview
        // listener or filter editor, and opens the front camera first when it can.
        captureController = new CameraControllerBuilder()
                .withActivity(this)
                .withPreviewListener(null)
                .withStateListener(this)
                .withCaptureCallback(this)
                .withRenderer(preview)
                .withCameraModule(new PictureCapture(preview, this, false))
                .withFilterEditor(null)
                .withPreferFront(true)
                .build();

        captureController.init(bundle);

        cameraHelper = new PreviewLayoutAnimator(this, previewView, findViewById(R.id.oldify_top_layout),  bottomLayout);
        cameraHelper.setAspectRatio(2, false);
    }

    private boolean readExtras(Intent intent) {
        fromSource = intent.getIntExtra("extras_from", 0);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle work is skipped entirely while permissions are missing. activityVisible starts
        // true, so the first resume leaves the preview as it is; only a resume after a pause makes
        // it visible again.
        if (previewEnabled) {
            if (captureController != null) {
                captureController.onResume();
            }
            if (previewView != null) {
                previewView.onResume();
                if (!activityVisible) {
                    previewView.setVisibility(View.VISIBLE);
                }
            }
            activityVisible = true;
        }
    }

    /**
     * Tracks resume and pause only while the preview is enabled. It also gates the volume-key
     * shutter.
     */
    private boolean activityVisible = true;
    @Override
    public void onPause() {
        super.onPause();
        // Pausing both pauses and hides the GL view. The flag lets onResume re-show the view only
        // after such a pause.
        if (previewEnabled) {
            if (captureController != null) {
                captureController.onPause();
            }
            if (previewView != null) {
                previewView.onPause();
                if (activityVisible) {
                    previewView.setVisibility(View.GONE);
                }
            }
            activityVisible = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // When the stored flag is true, the dialog is shown on returning to this screen and the
        // flag is reset, so the dialog appears once each time the flag is set.
        boolean showsFirstSaveTips = SharedPrefs.getBoolean(this, "oldify_first_saveimage_tips", false);
        if (showsFirstSaveTips) {
            showSaveDialog();
            SharedPrefs.putBoolean(this, "oldify_first_saveimage_tips", false);
        }
    }

    private void showSaveDialog() {
        // The dialog is kept in confirmDialog so that onKeyDown can ignore volume keys while it
        // shows and onDestroy can dismiss it.
        confirmDialog = new StandardDialog(this);
        confirmDialog.setMessage(LocaleManager.getInstance().getString(R.string.oldify_really_dialog_message));
        confirmDialog.setYesButtonText(LocaleManager.getInstance().getString(R.string.oldify_really_dialog_yes));
        confirmDialog.setNoButtonText(LocaleManager.getInstance().getString(R.string.oldify_really_dialog_not_really));
        // Touching outside does not cancel the dialog, so one of its two buttons must close it.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes goes to the home screen and No opens the rating flow; both then dismiss the
                // dialog.
                IntentLauncher.startHomeWithFrom(OldifyActivity.this, 0);
                confirmDialog.dismiss();
            }
        });

        confirmDialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.rateApp(OldifyActivity.this, false);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }
    @Override
    public void onBackPressed() {
        // Back is swallowed while the gallery tips overlay is visible, so the user must use its
        // confirm button.
        if(!(photoSelectTips != null && photoSelectTips.getVisibility() == View.VISIBLE)){
            super.onBackPressed();
        }
    }

    @Override
    public void onCaptureStarted() {

    }

    @Override
    public void onPhotoSaved(String path, boolean removable, boolean queuePicture) {
        // Records the saved path and tries the editor gate. If the engine has not answered yet,
        // the engine callback opens the editor later.
        imageReady = true;
        imagePath = path;
        openEditorIfReady();
    }

    /**
     * 可以打开编辑页了
     */
    private void openEditorIfReady() {
        // Opens the editor only once both flags are set. Example: the photo is saved first, which
        // sets imageReady, and nothing opens. The engine's onResult then sets engineReady, and
        // this call hides the loading view and launches editing with the saved path.
        if (engineReady && imageReady) {
            loadingView.setVisibility(View.GONE);
            IntentLauncher.startOldifyEdit(this, 1, imagePath);
        }
    }

    @Override
    public void onCameraClosed() {

    }


    @Override
    public void onPictureTaken(boolean visible) {
        // Loading shows from the moment the picture is taken until openEditorIfReady hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCameraClosing() {

    }

    private boolean cameraOpened = false;
    @Override
    public void onCameraReady(Camera camera, boolean success) {
        // A failed camera open shows a toast.
        cameraOpened = success;
        if (!cameraOpened) {
            ToastHelper.getInstance().show(R.string.unable_to_use_camera);
        }
    }

    @Override
    public void onCameraOpening() {

    }


    @Override
    public void onPermissionsDenied(List<String> denied) {
        // Any denial hides the preview and turns off lifecycle forwarding. Example: if denied
        // holds only CAMERA, cameraDenied becomes false and storageDenied true, so the camera tip
        // is shown. With only storage denied, the storage tip is shown, and when both are denied
        // the camera tip wins.
        previewEnabled = false;
        if (previewView.getVisibility() != View.GONE) {
            previewView.setVisibility(View.GONE);
        }
        cameraDenied = !denied.contains(Manifest.permission.CAMERA);
        storageDenied = !denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!cameraDenied) {
            showPermissionTip(R.string.camera_permission_tips);

        } else if (!storageDenied) {
            showPermissionTip(R.string.access_storage_permission_tips);
        }
    }

    @Override
    public void onAllGranted() {
        // Enables the preview and sets both flags to true, which under their inverted meaning
        // records nothing denied. The preview view's visibility is not changed here.
        previewEnabled = true;
        cameraDenied = true;
        storageDenied = true;
    }

    public void showPermissionTip(int tipId) {
        // A new tip view is built only when none exists or the last one was detached, so repeated
        // calls do not stack tips.
        if (tipsView == null || tipsView.getParent() == null) {
            tipsView = new TipsView(this);
            tipsView.setTips(R.string.camera_unable_tips, tipId);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The bottom margin takes the bottom bar's height at the time of the call, which
            // places the tip just above that bar.
            params.bottomMargin = findViewById(R.id.oldify_bottom_layout).getHeight();
            rootLayout.addView(tipsView, params);
            tipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping removes and forgets the tip, then opens the app's system settings
                    // where the permission can be granted.
                    if (tipsView != null) {
                        rootLayout.removeView(tipsView);
                        tipsView = null;
                    }
                    PermissionUtils.openAppSettings(OldifyActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act as the shutter only when no tips overlay or dialog is showing, the
        // preview is enabled, the engine is ready and the activity is resumed. Returning true then
        // keeps the volume from changing; any other key press goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && !(photoSelectTips != null && photoSelectTips.getVisibility() == View.VISIBLE)
                && !(confirmDialog != null && confirmDialog.isShowing())
                && previewEnabled && engineReady && activityVisible && takePictureToggle != null) {
            takePictureToggle.onKeyDown(keyCode, event);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private StandardDialog confirmDialog = null;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing so its window does not outlive the
        // activity.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }
}
