/*
 * Face-swaps a selected face onto a source picture through the shared SwapFaceManager singleton.
 * On a pool thread it decodes the picture, displays it, parses the face info from the entity path,
 * decodes the face image and submits a SwapInput. The engine answers through onInit, which
 * switches from the raw image to the GL result view, and through onResultImage after saving calls
 * obtainResultImage. That result is copied, optionally watermarked and handed to the save-result
 * screen. Picking another face in SwapFaceLayout updates the entity and reruns the swap, and a
 * captured source picture is deleted when the screen finishes.
 */
package com.qihoo.mm.camera.faceswap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrovo.xcamera.baseblend.BasicGLSurfaceView;
import com.evrovo.xcamera.swap.SwapFaceManager;
import com.meldabex.adv.help.AdvDataHelper;
import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.SingleButtonDialog;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapFaceInfo;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.faceswap.view.SwapFaceLayout;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.utils.BitmapUtil;
import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class SwapFaceEditActivity extends BaseActivity implements View.OnClickListener, SwapFaceManager.Callback2, SwapFaceLayout.SwapFaceLayoutCallback {
  private ImageView tempImageView; // shows the source picture
  private BasicGLSurfaceView effectView; // to show face swap result
  private Bitmap sourceBitmap;

  private View loadingView;
  private int fromSource; // 1 : captured picture, deleted on exit; 2 : existing picture, kept
  private String picturePath; // path to source picture file
  /**
   * Starts equal to entityId and follows face changes from the layout. It is used only for the
   * save statistic.
   */
  private String currentEntityId; // 当前 entity id
  private String entityId; // entity id
  private String entityPath; // path
  private SwapFaceLayout swapFaceLayout;
  /**
   * Starts true and is set by onInit. After a failed swap, startSwapProcessing does nothing, so
   * picking another face no longer reruns it.
   */
  private boolean resultReady = true;  //是否成功swap

  private SwapFaceManager swapEngine;  //单例人脸交换引擎

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    needStatusBarTint = false;
    needTitleBar = false;
    super.onCreate(savedInstanceState);
    if (!readIntentExtras(getIntent())) {
      finish();
      return;
    }
    InterstitialAds.showAdForAction(this, 1021, "ACTION_faceswap_result");
    AdvDataHelper.getInstance().beginRequestAdvGroup(1020);
    setContentView(R.layout.activity_swap_face_edit);
    tempImageView = (ImageView) findViewById(R.id.iv_temp_show);
    effectView = (BasicGLSurfaceView) findViewById(R.id.iv_effect_show);
    loadingView = findViewById(R.id.loading);

    findViewById(R.id.back).setOnClickListener(this);
    findViewById(R.id.save).setOnClickListener(this);

    swapEngine = SwapFaceManager.getInstance();
    // This registration is paired with removeCallback() in onStop() and onDestroy(). The engine is
    // a shared singleton, so it is also reset in onStop() for the next user.
    swapEngine.addCallback(this);
    swapFaceLayout = (SwapFaceLayout) findViewById(R.id.swapFaceLayout);
    // The layout receives an item carrying only the id, or null when no id was passed.
    FaceSwapItem faceSwapItem = null;
    if (!TextUtils.isEmpty(entityId)) {
      faceSwapItem = new FaceSwapItem();
      faceSwapItem.id = entityId;
    }
    swapFaceLayout.setSelectedFace(faceSwapItem);
    swapFaceLayout.setSwapFaceLayoutCallback(this);
    startSwapProcessing();
  }

  private void startSwapProcessing() {
    if (resultReady) {
      loadingView.setVisibility(View.VISIBLE);
      ThreadPools.getExecutor().execute(new Runnable() {
        @Override
        public void run() {
          //1.create bitmap
          if (sourceBitmap == null) {
            // Decoded once and reused when a face change reruns the swap.
            sourceBitmap = BitmapFactory.decodeFile(picturePath);
          }
          // If either decode fails, only the loading view is hidden; no swap is submitted, so
          // onInit never arrives.
          if (sourceBitmap == null) {
            hideLoading();
            return;
          }
          //2.update ui
          showTempImage(sourceBitmap);
         // Without an entity path, the source picture is shown but not swapped.
         if (entityPath == null) {
           hideLoading();
           return;
         }
          //3.create input
         FaceSwapFaceInfo faceInfo = FaceSwapItem.parseFaceInfo(entityPath);
         if (faceInfo == null) {
           hideLoading();
           return;
         }
         Bitmap face = BitmapFactory.decodeFile(faceInfo.imagePath);
         if (face == null) {
           hideLoading();
           return;
         }
          SwapFaceManager.SwapInput swapInput = new SwapFaceManager.SwapInput(face, faceInfo.landmarks, faceInfo.faceBounds,sourceBitmap);
          // The outcome arrives through onInit, which moves its work onto the UI thread.
          swapEngine.swapFace(swapInput);
        }

        // These helpers run from the pool thread, so each view change is posted to the UI thread.
        private void hideLoading() {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              loadingView.setVisibility(View.GONE);
            }
          });
        }

        private void showTempImage(final Bitmap sourceBitmap) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              tempImageView.setImageBitmap(sourceBitmap);
            }
          });
        }
      });
    }
  }

  private boolean readIntentExtras(Intent intent) {
    fromSource = intent.getIntExtra("extras_from", 0);
    picturePath = intent.getStringExtra("extras_picture_path");
    entityId = intent.getStringExtra("extras_face_swap_entity_id");
    entityPath = intent.getStringExtra("extras_face_swap_entity_path");

    // Example: a missing extras_from reads as 0, so result is false and onCreate finishes. The
    // statistic label is "0" for a captured picture and "1" for an existing one.
    boolean result =
        (fromSource == 1 || fromSource == 2) && !TextUtils.isEmpty(picturePath);
    currentEntityId = entityId;
    if (result) {
      if (fromSource == 1) {
        StatsReporter.report(34019, "0", "");
      } else if (fromSource == 2) {
        StatsReporter.report(34019, "1", "");
      }
    }
    return result;
  }

  @Override
  public void finish() {
    // onStop also deletes the file when finishing, and the fileExists check makes the second call
    // a no-op.
    deleteTempPicture();
    super.finish();
  }

  @Override
  protected void onStop() {
    // Only when leaving for good: the callback is detached and the shared engine is reset, so the
    // next screen starts clean.
    if (isFinishing()) {
      if (sourceBitmap != null) {
        sourceBitmap = null;
      }
      swapEngine.removeCallback(this);
      swapEngine.reset();
      deleteTempPicture();
    }
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Also detaches the callback when destruction happens without the finishing branch of onStop
    // having run.
    if (swapEngine != null) {
      swapEngine.removeCallback(this);
    }
    super.onDestroy();
  }

  private void deleteTempPicture() {
    // Source kind 2 is an existing picture, so it is kept; any other kind has its file removed.
    if (fromSource != 2 && FileUtils.fileExists(picturePath)) {
      FileUtils.deleteFile(picturePath);
    }
  }

  /**
   * 弹出交换失败对话框
   */
  private void showSwapFailedDialog() {
    StatsReporter.report(26513);
    final SingleButtonDialog dialog = new SingleButtonDialog(this);
    dialog.setMessage(localeManager.getString(R.string.face_swap_face_not_recognized));
    dialog.setYesButtonText(localeManager.getString(R.string.face_swap_reselect));
    dialog.setCancelable(false);
    // The dialog cannot be cancelled, so this button is the only way out. It leaves through
    // onBackPressed, which this class does not override.
    dialog.setButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatsReporter.report(26515);
        onBackPressed();
      }
    });
    dialog.show();
  }

  @Override
  public void onInit(final boolean success) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // On failure the raw picture stays visible, and the dialog opens only while the activity
        // is still alive.
        resultReady = success;
        tempImageView.setVisibility(success ? View.GONE : View.VISIBLE);
        effectView.setVisibility(success ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(View.GONE);
        //弹出失败对话框
        if (!isFinishing() && !isDestroyed() && !success) {
          showSwapFailedDialog();
        }
      }
    });
  }

  /**
   * 输出最终交换结果图片
   */
  @Override
  public void onResultImage(Bitmap avatarMixImage) {
    // A null image is ignored, which leaves the loading view as it was.
    if (avatarMixImage != null) {
      final int width = avatarMixImage.getWidth();
      final int height = avatarMixImage.getHeight();

      // The engine image is copied into a new ARGB_8888 bitmap of the same size, with anti-alias
      // and bitmap filtering on. The watermark is drawn onto the copy, and the engine bitmap is
      // then recycled.
      final Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      final Canvas canvas = new Canvas(resultBitmap);
      canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

      RectF rectF = new RectF(0, 0, width, height);
      try {
        canvas.drawBitmap(avatarMixImage, null, rectF, null);

        // The watermark is drawn unless the setting was stored as false.
        boolean addMark = SharedPrefs.getBoolean(context, "key_settings_mark_switch", true);
        if (addMark) {
          BitmapUtil.drawWatermark(context, canvas, width, height);
        }

        if (avatarMixImage != null) {
          avatarMixImage.recycle();
        }
      } catch (OutOfMemoryError e) {
        avatarMixImage.recycle();
        resultBitmap.recycle();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingView.setVisibility(View.GONE);
          }
        });
        return;
      }

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          loadingView.setVisibility(View.GONE);
          // The bitmap is handed to the save screen, and finish() then deletes a captured source
          // picture.
          IntentLauncher.startSaveImageResult(SwapFaceEditActivity.this, false, resultBitmap, true, null, SaveImageType.SwapFace);
          finish();
        }
      });
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        // Back is ignored while loading, so an exit cannot start mid-swap or mid-save.
        if (loadingView.getVisibility() != View.VISIBLE) {
          StatsReporter.report(34022);
          confirmExit();
        }
        break;
      case R.id.save:
        // The statistic needs all three values, but startSaving is called either way and does its
        // own check.
        if (!TextUtils.isEmpty(picturePath) && !TextUtils.isEmpty(entityPath) && !TextUtils.isEmpty(currentEntityId)) {
          StatsReporter.report(34020, currentEntityId, "");
        }
        startSaving();
        break;
    }
  }

  private void startSaving() {
    // Example: with no face selected, entityPath is empty, so nothing happens and no loading view
    // appears.
    if (TextUtils.isEmpty(picturePath) || TextUtils.isEmpty(entityPath)) {
      return;
    }

    loadingView.setVisibility(View.VISIBLE);
    //2.obtain result from engine;
    swapEngine.obtainResultImage();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is always consumed. The exit dialog appears only when nothing is loading, and
    // other keys go to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (loadingView.getVisibility() != View.VISIBLE) {
        confirmExit();
      }
    } else {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  /**
   * 弹出确认退出Dialog
   */
  private void confirmExit() {
    StatsReporter.report(34023);
    final StandardDialog dialog = new StandardDialog(this);
    dialog.setMessage(localeManager.getString(R.string.face_swap_save_tips));
    dialog.setYesButtonText(localeManager.getString(R.string.dialog_yes));
    dialog.setNoButtonText(localeManager.getString(R.string.dialog_no));
    dialog.setCancelable(false);
    dialog.setYesClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatsReporter.report(34024);
        startSaving();
        dialog.dismiss();
      }
    });
    dialog.setNoClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatsReporter.report(34025);
        finish();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  @Override
  public void onFaceSelected(FaceSwapItem item) {
    // The loading view shown here is hidden by onFaceDownload or by onInit after the rerun swap.
    loadingView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onFaceDownload(FaceSwapItem item) {
    loadingView.setVisibility(View.GONE);
  }

  @Override
  public void onFaceUpdated(FaceSwapItem item) {
    // The entity path is replaced by the item's local path. A swap reruns only when that path is
    // non-empty and the previous swap succeeded.
    if (item != null) {
      currentEntityId = item.id;
      entityPath = item.getLocalPath();
      if (!TextUtils.isEmpty(entityPath)) {
        startSwapProcessing();
      }
    }
  }
}
