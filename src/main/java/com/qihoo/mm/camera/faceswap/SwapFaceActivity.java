/*
 * Runs the face-swap camera screen: it reads the chosen face entity from the intent, builds a
 * front-preferring camera preview, and takes a picture when the shutter toggle or a volume key
 * fires. When the capture module reports a saved photo, the screen opens the swap edit screen with
 * that photo and the entity. The gallery button offers an existing photo instead, showing a
 * one-time hint first. `permissionsGranted` and `previewActive` are shared state that decide
 * whether lifecycle calls reach the camera and preview and whether volume keys act as a shutter.
 */
package com.qihoo.mm.camera.faceswap;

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
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.permission.PermissionRequester;
import com.qihoo.mm.camera.permission.PermissionUtils;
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

public class SwapFaceActivity extends BaseActivity implements CaptureListener, SaveListener,
    PermissionRequester.PermissionCallback {
  private View toastTips;
  private LoadingView loadingView;
  private StandardDialog satisfactionDialog;
  private CameraController captureController;
  private XCameraGLSurfaceView previewView;
  private MediaToggle takePictureToggle;
  private PreviewLayoutAnimator previewLayoutManager;
  private View bottomLayout;
  private TipsView cameraTipsView;
  private RelativeLayout rootLayout;
  private PermissionRequester permissionHelper;
  private View photoSelectTips;
  private String resultPath;   //保存的结果 path
  private String entityPath;  //用户选定的头像path
  private String entityId;     //用户选定的头像的Id
  /**
   * True only when neither storage nor camera permission is denied. It is set in onCreate and by
   * the permission callbacks, and it gates onResume, onPause and volume-key capture.
   */
  private boolean permissionsGranted = false;
  private boolean cameraPermissionGranted = false;
  private boolean storagePermissionGranted = false;
  /**
   * Written by onCameraReady from the controller's ready flag.
   */
  private boolean cameraAvailable = false;
  /**
   * Starts true and flips in onResume and onPause, so visibility changes run only on a real
   * transition. While false, volume keys keep their default behaviour.
   */
  private boolean previewActive = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    needStatusBarTint = false;
    needTitleBar = false;
    super.onCreate(savedInstanceState);
    if (!readIntentExtras(getIntent())) {
      finish();
      return;
    }
    StatsReporter.report(34011);
    setContentView(R.layout.activity_oldify);
    rootLayout = (RelativeLayout) findViewById(R.id.oldify_root);
    bottomLayout = findViewById(R.id.oldify_bottom_layout);
    loadingView = (LoadingView) findViewById(R.id.oldify_loading);
    toastTips = findViewById(R.id.oldify_toast_tips);
    takePictureToggle = (MediaToggle) findViewById(R.id.oldify_take_picture);
    // The toggle reacts to volume keys and has recording disabled, so it acts as a picture-only
    // shutter.
    takePictureToggle.setHandleVolumeKey(true);
    takePictureToggle.setRecordEnabled(false);
    takePictureToggle.setOnToggleInterceptor(new MediaToggle.ToggleInterceptor() {
      @Override public boolean shouldIntercept() {
        return false;
      }
    });
    takePictureToggle.setOnToggleListener(new MediaToggle.ToggleListenerAdapter() {
      @Override public void onClick() {
        StatsReporter.report(34018);
        // captureController is built in initCapture during onCreate, before any click can arrive.
        // The result comes back through onPictureTaken and onPhotoSaved.
        captureController.takePicture();
      }
    });
    //相册图片
    findViewById(R.id.oldify_gallery).setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        StatsReporter.report(34015);
        boolean showSelectHint = SharedPrefs.getBoolean(SwapFaceActivity.this,
            "swap_face_select_photo_tips", false);
        if (!showSelectHint) {
          SharedPrefs.putBoolean(SwapFaceActivity.this, "swap_face_select_photo_tips", true);
          showPhotoSelectTips();
        } else {
          IntentLauncher.startPhotosForFaceSwap(SwapFaceActivity.this, false, PhotoFromType.FROM_FACE_SWAP, entityId, entityPath);
        }
      }
    });
    //相机切换
    findViewById(R.id.oldify_camera_switcher).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StatsReporter.report(34013);
        captureController.switchCamera();
      }
    });
    findViewById(R.id.oldify_home).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StatsReporter.report(34012);
        onBackPressed();
      }
    });

    // The helper is always null at this point in onCreate, so the check runs on each creation.
    // Example: camera granted but storage denied gives one denied entry, so permissionsGranted is
    // false.
    if (permissionHelper == null) {
      List<String> requiredPermissionList = new ArrayList<>();
      requiredPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      requiredPermissionList.add(Manifest.permission.CAMERA);
      permissionHelper = new PermissionRequester(this, requiredPermissionList, this);
      List<String> deniedPermissions = PermissionUtils.getDeniedPermissions(this, requiredPermissionList);
      permissionsGranted = deniedPermissions.isEmpty();
    }

    // Must follow the permission check, because initCapture hides the preview when
    // permissionsGranted is false.
    initCapture(savedInstanceState);
    showToastTipsOnce();
  }

  //玩法toast提示
  private void showToastTipsOnce() {
    // Stores the time of the last showing. The default 0 makes the first run show the tip, and
    // after that it shows at most once per day.
    long time = SharedPrefs.getLong(this, "swap_face_toast_pop_data", 0L);
    if (!DateUtils2.isSameDay(this, time)) {
      SharedPrefs.putLong(this, "swap_face_toast_pop_data", System.currentTimeMillis());
      StatsReporter.report(34014);
      toastTips.setVisibility(View.VISIBLE);
      // loadingView only supplies a handler here; the tip hides itself after 3000 ms.
      loadingView.postDelayed(new Runnable() {
        @Override public void run() {
          toastTips.setVisibility(View.GONE);
        }
      }, 3000);
    }
  }

  //显示相册图片选择提示
  private void showPhotoSelectTips() {
    StatsReporter.report(34016);
    // A ViewStub can be inflated once. This method is reached only on the first gallery tap,
    // because the caller stores the flag before calling it.
    View inflate = ((ViewStub) findViewById(R.id.photo_select_tips)).inflate();
    photoSelectTips = inflate;
    inflate.findViewById(R.id.close).setVisibility(View.GONE);
    ((LocaleTextView) inflate.findViewById(R.id.title)).setLocalText(R.string.face_swap_my_title);
    ((LocaleTextView) inflate.findViewById(R.id.tips)).setLocalText(R.string.oldify_dialog_select_tips);
    ((ImageView) inflate.findViewById(R.id.img)).setImageResource(R.mipmap.photo_faceswap_pop);
    View iKnow = inflate.findViewById(R.id.i_know);
    iKnow.setVisibility(View.VISIBLE);
    iKnow.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Hiding the hint lets the back key and volume keys work again, since both check its
        // visibility.
        inflate.setVisibility(View.GONE);
        IntentLauncher.startPhotosForFaceSwap(SwapFaceActivity.this, false, PhotoFromType.FROM_FACE_SWAP, entityId, entityPath);
      }
    });
    inflate.setVisibility(View.VISIBLE);
  }

  //初始化camera
  private void initCapture(Bundle savedInstanceState) {
    previewView = (XCameraGLSurfaceView) findViewById(R.id.oldify_preview);
    // Without permissions the preview stays hidden, and onResume and onPause skip all camera work.
    if (!permissionsGranted) {
      previewView.setVisibility(View.GONE);
    }
    GLSurfaceRenderer renderer = new GLSurfaceRenderer(previewView);
    // This activity is registered as both state listener and capture callback, so onCameraReady,
    // onPictureTaken and onPhotoSaved land here.
    captureController = new CameraControllerBuilder()
        .withActivity(this)
        .withPreviewListener(null)
        .withStateListener(this)
        .withCaptureCallback(this)
        .withRenderer(renderer)
        .withCameraModule(new PictureCapture(renderer, this, false))

        .withFilterEditor(null)
        .withPreferFront(true)
        .build();

    captureController.init(savedInstanceState);
    previewLayoutManager = new PreviewLayoutAnimator(
        this,
        previewView,
        findViewById(R.id.oldify_top_layout),
        bottomLayout);
    previewLayoutManager.setAspectRatio(2, false);
  }

  /**
   * Either extra may be null. The method returns true in every case, so onCreate never finishes on
   * it.
   */
  private boolean readIntentExtras(Intent intent) {
    entityPath = intent.getStringExtra("extras_face_swap_entity_path");
    entityId = intent.getStringExtra("extras_face_swap_entity_id");
    return true;
  }

  /**
   * Visibility is restored only if onPause hid the preview, which keeps the GONE and VISIBLE calls
   * paired.
   */
  @Override protected void onResume() {
    super.onResume();
    if (permissionsGranted) {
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

  @Override public void onPause() {
    super.onPause();
    if (permissionsGranted) {
      if (captureController != null) {
        captureController.onPause();
      }
      if (previewView != null) {
        previewView.onPause();
        if (previewActive) {
          previewView.setVisibility(View.GONE);
        }
      }
      previewActive = false;
    }
  }

  /**
   * Runs when the user returns from another screen. If the stored flag is true, the dialog shows
   * once and the flag is cleared, so it won't show again until the flag is set back to true.
   */
  @Override protected void onRestart() {
    super.onRestart();
    boolean showFiest = SharedPrefs.getBoolean(this, "swap_face_first_saveimage_tips", false);
    if (showFiest) {
      showSatisfactionDialog();
      SharedPrefs.putBoolean(this, "swap_face_first_saveimage_tips", false);
    }
  }

  //显示满意度dialog
  private void showSatisfactionDialog() {
    satisfactionDialog = new StandardDialog(this);
    satisfactionDialog.setMessage(LocaleManager.getInstance().getString(R.string.face_swap_are_you_satisfied));
    // The button labels are crossed over: the "no" button carries the yes text and opens app
    // rating, while the "yes" button carries the not-really text and opens feedback.
    satisfactionDialog.setNoButtonText(LocaleManager.getInstance().getString(R.string.oldify_really_dialog_yes));
    satisfactionDialog.setYesButtonText(LocaleManager.getInstance().getString(R.string.oldify_really_dialog_not_really));
    satisfactionDialog.setCanceledOnTouchOutside(false);
    satisfactionDialog.setYesClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        IntentLauncher.startFeedbackList(SwapFaceActivity.this, 0);
        satisfactionDialog.dismiss();
      }
    });
    satisfactionDialog.setNoClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        IntentLauncher.rateApp(SwapFaceActivity.this, false);
        satisfactionDialog.dismiss();
      }
    });
    satisfactionDialog.show();
  }

  @Override public void onBackPressed() {
    if (photoSelectTips != null && photoSelectTips.getVisibility() == View.VISIBLE) {
      //拦截返回事件
    } else {
      super.onBackPressed();
    }
  }

  @Override public void onCaptureStarted() {
  }

  /**
   * The saved path is kept in resultPath and passed straight to the edit screen together with the
   * selected entity.
   */
  @Override public void onPhotoSaved(String path, boolean intentReview, boolean flush) {
    resultPath = path;
    openResultPage();
  }

  private void openResultPage() {
    loadingView.setVisibility(View.GONE);
    IntentLauncher.startSwapFaceEdit(this, 1,
        resultPath, entityId, entityPath);
  }

  /**
   * The loading view stays visible from capture until openResultPage hides it after the save.
   */
  @Override public void onPictureTaken(boolean onTaken) {
    loadingView.setVisibility(View.VISIBLE);
  }

  @Override public void onCameraOpening() {
  }

  /**
   * A false ready flag gives the user a toast; nothing else changes.
   */
  @Override public void onCameraReady(Camera camera, boolean ready) {
    cameraAvailable = ready;
    if (!cameraAvailable) {
      ToastHelper.getInstance().show(R.string.unable_to_use_camera);
    }
  }

  @Override public void onCameraClosing() {

  }

  @Override public void onCameraClosed() {

  }

  //permissions
  @Override public void onPermissionsDenied(List<String> deniedPermissions) {
    // When both permissions are denied, the camera tip wins over the storage tip because it is
    // checked first.
    permissionsGranted = false;
    if (previewView.getVisibility() != View.GONE) {
      previewView.setVisibility(View.GONE);
    }
    cameraPermissionGranted = !deniedPermissions.contains(Manifest.permission.CAMERA);
    storagePermissionGranted = !deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (!cameraPermissionGranted) {
      showPermissionTips(R.string.camera_permission_tips);
    } else if (!storagePermissionGranted) {
      showPermissionTips(R.string.access_storage_permission_tips);
    }
  }

  @Override public void onAllGranted() {
    permissionsGranted = true;
    cameraPermissionGranted = true;
    storagePermissionGranted = true;
  }

  /**
   * At most one tips view is attached at a time. If one is already attached, the call does
   * nothing, and the new resId is ignored.
   */
  public void showPermissionTips(int resId) {
    if (cameraTipsView == null || cameraTipsView.getParent() == null) {
      cameraTipsView = new TipsView(this);
      cameraTipsView.setTips(R.string.camera_unable_tips, resId);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      // The tip sits above the bottom bar using that bar's current height, which is 0 if layout
      // has not run yet.
      layoutParams.bottomMargin = findViewById(R.id.oldify_bottom_layout).getHeight();
      rootLayout.addView(cameraTipsView, layoutParams);
      // Tapping removes the tip and clears the field, so the next denial can add a fresh one, then
      // opens the app settings.
      cameraTipsView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (cameraTipsView != null) {
            rootLayout.removeView(cameraTipsView);
            cameraTipsView = null;
          }
          PermissionUtils.openAppSettings(SwapFaceActivity.this);
        }
      });
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Volume keys act as a shutter only when permissions are granted, the preview is active, and
    // no hint or dialog is showing. Otherwise they keep their system behaviour.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      boolean tipsVisible = photoSelectTips != null && photoSelectTips.getVisibility() == View.VISIBLE;
      boolean dialogShow = satisfactionDialog != null && satisfactionDialog.isShowing();

      if (!permissionsGranted || tipsVisible || !previewActive || dialogShow || takePictureToggle == null) {
        return super.onKeyDown(keyCode, event);
      }
      takePictureToggle.onKeyDown(keyCode, event);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Dismissed so the dialog does not stay attached to the window of the destroyed activity.
    if (satisfactionDialog != null) {
      satisfactionDialog.dismiss();
    }
  }

}
