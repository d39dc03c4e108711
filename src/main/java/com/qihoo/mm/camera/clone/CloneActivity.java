/*
 * Runs a camera screen that records a series of clone frames and then hands them on to frame
 * selection or to the save screen. The intent extra "extras_from" sets mode. Mode 2 puts the
 * capture view in video mode, sends preview frames through previewCallback into ImageSaver, and
 * picks its own stats ids and preference keys. Other modes send frames to CloneFrameRenderer.
 * Permissions are requested on every onStart, and cameraReady gates preview resume and pause,
 * volume-key capture and the settings shortcut. cloneInProgress marks a running result flow and is
 * cleared on restart; it decides whether onDestroy stops the renderer and whether the one-time
 * dialog appears.
 */
package com.qihoo.mm.camera.clone;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrovo.xcamera.xfilter.XCameraGLSurfaceView;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.capture.CameraController;
import com.qihoo.mm.camera.capture.CameraControllerBuilder;
import com.qihoo.mm.camera.capture.CaptureListener;
import com.qihoo.mm.camera.capture.GLSurfaceRenderer;
import com.qihoo.mm.camera.capture.PreviewCapture;
import com.qihoo.mm.camera.capture.CameraSettings;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo.mm.camera.widget.preivewpanel.LoadingView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class CloneActivity extends BaseActivity implements View.OnClickListener, CameraSettings,
    CaptureListener, PermissionRequester.PermissionCallback {

  /**
   * Read from the "extras_from" intent extra. 2 selects video capture and the pro-variant keys and
   * dialog text, and 3 makes finish also open the home screen.
   */
  private int mode = 0;
  private boolean cameraReady = false;
  private boolean cameraPermissionDenied = false;
  private boolean storagePermissionDenied = false;
  private boolean cameraAvailable = false;
  /**
   * Starts true so the first onPause hides the preview. initCapture clears it when permissions are
   * missing, so that onResume makes the hidden view visible again.
   */
  private boolean previewActive = true;
  private boolean cloneInProgress = false;
  private int previewWidth, previewHeight;
  private int cameraOrientation;
  private boolean frontCamera;
  private boolean resultPending;
  private StandardDialog reallyDialog;
  private CameraController captureController;
  private CloneFrameRenderer cloneController;
  private XCameraGLSurfaceView previewView;

  private ImageView maskView;
  private LoadingView loadingView;
  private CaptureView captureView;
  private PermissionRequester permissionHelper;

  /**
   * Counts frames the renderer shows while no clone flow is running. onFrameCaptured passes it to
   * the save screen and then resets it to 0.
   */
  private int captureCount = 0;

  /**
   * Turns capture view events into camera, renderer and ImageSaver actions for this activity.
   */
  private class CaptureEventHandler implements CaptureView.OnCaptureListener {

    @Override
    public int getCameraId() {
      // Sends a mode-specific stats event each time the capture view asks which camera is in use.
      StatsReporter.report(mode == 2 ? 26507 : 26007);
      return captureController.getConfig().getCameraId();
    }

    @Override
    public void onCapture() {
      if (captureController != null) {
        captureController.takePicture();
      }
    }

    @Override
    public void onHome() {
      StatsReporter.report(mode == 2 ? 26502 : 26002);
      onBackPressed();
    }

    @Override
    public void onReset(boolean hasFrame) {
      // A reset that leaves no frame pauses the renderer, so the mask stops updating.
      if (!hasFrame) {
        cloneController.pause();
      }
    }

    @Override
    public void onComplete() {
      loadingView.setVisibility(View.VISIBLE);
      // The loading view stays up until the renderer's onFrameCaptured hides it.
      cloneController.resume();
    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onFinish(boolean cancelled) {
      // A cancelled capture drops queued saves and deletes the temp frames. A finished capture
      // waits for ImageSaver to drain, with loading shown, so frame selection sees every written
      // file before startCloneFlow runs.
      if (cancelled) {
        ImageSaver.cancelAll();
        ImageSaver.clearTempFiles();
      } else if (!ImageSaver.isIdle()) {
        loadingView.setVisibility(View.VISIBLE);
        ImageSaver.setFinishCallback(new ImageSaver.DrainCallback() {
          @Override
          public void onIdle() {
            loadingView.setVisibility(View.GONE);
            startCloneFlow();
          }
        });
      } else {
        startCloneFlow();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    needStatusBarTint = needTitleBar = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_clone);
    // Runs before the views are set up, because setMode and initCapture both read mode.
    applyIntent(getIntent());
    findViewById(R.id.root_layout).setOnClickListener(this);
    maskView = (ImageView) findViewById(R.id.clone_mask_view);
    loadingView = (LoadingView) findViewById(R.id.loading);
    cloneController = new CloneFrameRenderer(new CloneFrameRenderer.FrameListener() {
      @Override
      public void onFrameCaptured(int[] preview) {
        // Marking the flow as started stops onFrameShown from counting frames. It also keeps
        // onDestroy from stopping the renderer that startSave has just been given.
        cloneInProgress = true;
        maskView.setImageBitmap(null);
        loadingView.setVisibility(View.GONE);
        IntentLauncher.startSave(CloneActivity.this, cloneController, captureCount);
        captureCount = 0;
      }

      @Override
      public void onStopped() {
        cloneInProgress = false;
        captureView.onPictureProcessEnd(false);
      }

      @Override
      public void onFrameShown() {
        // Frames shown after a clone flow has started are not counted and do not end the capture
        // view's processing state.
        if (!cloneInProgress) {
          captureView.onPictureProcessEnd(true);
          ++captureCount;
        }
      }

      @Override
      public void onCleared() {

      }

    });
    cloneController.setImageView(maskView);
    captureView = (CaptureView) findViewById(R.id.clone_capture_view);
    captureView.setMode(mode == 2 ? CaptureView.Mode.VIDEO : CaptureView.Mode.CAPTURE);
    captureView.setOnCaptureListener(new CaptureEventHandler());
    captureView.setOnCameraUsableAsserter(new CaptureView.CameraUsableAsserter() {
      @Override
      public boolean isCameraReady() {
        return cameraReady;
      }

      @Override
      public boolean isCameraBusy() {
        // Low storage counts as busy and shows a toast, so the capture view refuses to start.
        if (CameraStorage.isStorageLow()) {
          ToastHelper.getInstance().show(R.string.main_free_space_low_tips);
          return true;
        }
        return false;
      }

      @Override
      public boolean isPreviewing() {
        return cameraAvailable;
      }
    });
    // cameraReady reflects only the permissions already granted at creation. It must be set before
    // initCapture, which hides the preview when it is false.
    if (permissionHelper == null) {
      List<String> permissions = new ArrayList<String>();
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      permissions.add(Manifest.permission.CAMERA);
      permissionHelper = new PermissionRequester(this, permissions, this);
      cameraReady = PermissionUtils.getDeniedPermissions(this, permissions).isEmpty();
    }
    initCapture(savedInstanceState);
  }

  private void applyIntent(Intent intent) {
    if (mode == 2) {
      StatsReporter.report(26501);
    }
    mode = intent.getIntExtra("extras_from", 0);
  }

  /**
   * Used only in mode 2. Each frame is queued to ImageSaver with its preview size. The size,
   * facing and sensor orientation are recorded for startCloneFlow to pass to frame selection.
   * Camera parameters and camera info are read again on every frame.
   */
  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
      Camera.Parameters params = camera.getParameters();
      Camera.Size size = params.getPreviewSize();
      ImageSaver.saveFrame(frame, size);
      previewWidth = size.width;
      previewHeight = size.height;
      int cameraId = captureController.getConfig().getCameraId();
      frontCamera = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);
      cameraOrientation = info.orientation;
    }
  };

  private void initCapture(Bundle savedInstanceState) {
    previewView = (XCameraGLSurfaceView) findViewById(R.id.clone_preview);
    if (!cameraReady) {
      previewView.setVisibility(View.GONE);
      previewActive = false;
    }
    final GLSurfaceRenderer previewHolder = new GLSurfaceRenderer(previewView);
    // Mode 2 stores frames for later selection; any other mode feeds them straight to the clone
    // renderer.
    final Camera.PreviewCallback frameCallback = mode == 2 ? previewCallback : cloneController;
    PreviewCapture callbackHelper = new PreviewCapture(previewHolder, null, new PreviewCapture.PreviewFrameListener() {
      @Override
      public void onFrame(byte[] data, Camera camera) {
        frameCallback.onPreviewFrame(data, camera);
      }
    });
    // This activity is the capture callback, so the controller reports camera open results through
    // onCameraReady.
    captureController = new CameraControllerBuilder()
        .withActivity(this)
        .withStateListener(null)
        .withCaptureCallback(this)
        .withRenderer(previewHolder)
        .withCameraModule(callbackHelper)
        .withFilterEditor(null)
        .withPreviewCallback(frameCallback)
        .build();
    captureController.init(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Asks on every start, so permissions revoked in settings are caught. Results arrive in
    // onAllGranted or onPermissionsDenied.
    if (permissionHelper != null) {
      permissionHelper.requestPermissions();
    }
  }

  @Override
  protected void onRestart() {
    // Coming back with the mask still visible and no flow running pauses the renderer.
    if (cloneController != null && maskView != null && maskView.getVisibility() == View.VISIBLE && !cloneInProgress) {
      cloneController.pause();
    }
    // The preference defaults to true and is set to false after the first display, so the dialog
    // appears at most once per mode key, and only after a clone flow has run.
    if (cloneInProgress
        && SharedPrefs.getBoolean(AppContextHolder.getContext(), mode == 2 ?
        "key_clone_pro_need_show_really_dialog" : "key_clone_show_really_dialog", true)) {
      showReallyDialog();
      SharedPrefs.putBoolean(AppContextHolder.getContext(), mode == 2 ?
          "key_clone_pro_need_show_really_dialog" : "key_clone_show_really_dialog", false);
    }
    // Cleared only after the checks above have read it.
    cloneInProgress = false;
    super.onRestart();
  }

  private void showReallyDialog() {
    reallyDialog = new StandardDialog(this);
    reallyDialog.setMessage(LocaleManager.getInstance().getString(
        mode == 2 ? R.string.clone_pro_really_dialog_message : R.string.clone_really_dialog_message));
    reallyDialog.setYesButtonText(LocaleManager.getInstance().getString(R.string.clone_really_dialog_yes));
    reallyDialog.setNoButtonText(LocaleManager.getInstance().getString(R.string.clone_really_dialog_not_really));
    reallyDialog.setCanceledOnTouchOutside(false);
    reallyDialog.setYesClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IntentLauncher.startHomeWithFrom(CloneActivity.this, 0);
        reallyDialog.dismiss();
      }
    });
    reallyDialog.setNoClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IntentLauncher.rateApp(CloneActivity.this, false);
        reallyDialog.dismiss();
      }
    });
    reallyDialog.show();
  }

  @Override
  public void onStop() {
    // Pauses the controller on every stop, even when cameraReady is false and onPause skipped it.
    captureController.onPause();
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Without permissions nothing is resumed. previewActive makes the preview visible only if an
    // earlier pause or initCapture hid it.
    if (cameraReady) {
      if (captureController != null) {
        captureController.onResume();
      }
      if (previewView != null) {
        previewView.onResume();
        if (!previewActive) {
          previewView.setVisibility(View.VISIBLE);
        }
      }
      previewActive = true;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (cameraReady) {
      if (captureController != null) {
        captureController.onPause();
      }
      if (previewView != null) {
        previewView.onPause();
        if (previewActive) {
          previewView.setVisibility(View.GONE);
        }
      }
      // Any capture still running is stopped so it does not continue while paused.
      captureView.stopCapture();
      previewActive = false;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (captureController != null) {
      captureController.saveState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (captureController != null) {
      captureController.restoreState(savedInstanceState);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    // Skipped while a flow is running, because onFrameCaptured has already handed this renderer to
    // the save screen.
    if (cloneController != null && !cloneInProgress) {
      cloneController.stop();
      cloneController.release();
    }
    if (captureController != null) {
      captureController.release();
    }
    if (previewView != null) {
      previewView.releaseBitmap();
    }
    super.onDestroy();
    // The dialog from showReallyDialog is dismissed even though super.onDestroy has already run.
    if (reallyDialog != null) {
      reallyDialog.dismiss();
    }
  }

  @Override
  public void finish() {
    super.finish();
    // Mode 3 opens the home screen, with from value 9, on every finish.
    if (mode == 3) {
      IntentLauncher.startHomeWithFrom(CloneActivity.this, 9);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.root_layout:
        // While permissions are missing, tapping anywhere opens the app's system settings.
        if (!cameraReady) {
          PermissionUtils.openAppSettings(this);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onCameraReady(Camera camera, boolean success) {
    // A failed open shows a toast but still configures the renderer, passing the success flag and
    // front facing, and ends the capture view's camera switch.
    cameraAvailable = success;
    if (!cameraAvailable) {
      ToastHelper.getInstance().show(R.string.unable_to_use_camera);
    }
    int cameraId = captureController.getConfig().getCameraId();
    cloneController.setImageView(maskView);
    cloneController.configure(camera, success, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
    captureView.onCameraSwitchEnd();
  }


  @Override
  public void onCameraClosing() {

  }

  @Override
  public void onCameraClosed() {

  }

  @Override
  public void onCameraOpening() {

  }






  @Override
  public void onBackPressed() {
    // Back does nothing while the loading view is visible, so a drain or render in progress is not
    // cut off.
    if (loadingView.getVisibility() != View.VISIBLE) {
      super.onBackPressed();
    }
  }

  private void startCloneFlow() {
    // Marks the flow before launching. The preview geometry passed on comes from previewCallback,
    // which is installed only in mode 2.
    cloneInProgress = true;
    resultPending = false;
    StatsReporter.report(26511);
    IntentLauncher.startFramesSelect(CloneActivity.this,
        previewWidth, previewHeight, frontCamera, cameraOrientation);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (permissionHelper != null) {
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onPermissionsDenied(final List<String> denied) {
    cameraReady = false;
    if (previewView.getVisibility() != View.GONE) {
      previewView.setVisibility(View.GONE);
    }
    // If CAMERA is among the denied permissions, the camera tip is shown. Otherwise, if storage is
    // denied, the storage tip is shown instead.
    cameraPermissionDenied = !denied.contains(Manifest.permission.CAMERA);
    storagePermissionDenied = !denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (!cameraPermissionDenied) {
      captureView.showTips(R.string.camera_permission_tips);
    } else if (!storagePermissionDenied) {
      captureView.showTips(R.string.access_storage_permission_tips);
    }
  }

  @Override
  public void onAllGranted() {
    cameraReady = cameraPermissionDenied = storagePermissionDenied = true;
    // The first time everything is granted, key_clone_v_21_status is written and both guide flags
    // are reset, so each mode shows its guide again once.
    if (!SharedPrefs.getBoolean(this, "key_clone_v_21_status", false)) {
      SharedPrefs.putBoolean(this, "key_clone_v_21_status", true);
      SharedPrefs.putBoolean(this, "key_clone_video_new_guide_status", false);
      SharedPrefs.putBoolean(this, "key_clone_new_guide_status", false);
    }
    String key = mode == 2 ? "key_clone_video_new_guide_status" : "key_clone_new_guide_status";
    if (!SharedPrefs.getBoolean(this, key, false)) {
      SharedPrefs.putBoolean(this, key, true);
      captureView.showGuides(mode == 2 ? CaptureView.Mode.VIDEO : CaptureView.Mode.CAPTURE);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // A back release while loading only hides the loading view and consumes the event. Otherwise
    // the capture view gets first refusal and then the activity.
    boolean handled = true;
    if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
        loadingView.getVisibility() == View.VISIBLE) {
      loadingView.setVisibility(View.GONE);
    } else if (!(handled = captureView.dispatchKeyEvent(event))) {
      handled = super.dispatchKeyEvent(event);
    }
    return handled;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      if (reallyDialog != null && reallyDialog.isShowing()) {

      }
      // Volume keys work as capture buttons and are consumed only when the camera is ready and the
      // preview is active. Otherwise they fall through to normal volume handling.
      if (cameraReady && previewActive && captureView != null) {
        captureView.onKeyDown(keyCode, event);
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only mode is updated. The capture view mode and frame routing chosen in onCreate stay as
    // they were.
    applyIntent(intent);
  }
}
