/*
 * Lets the user pick from the frames ImageSaver saved and feeds the chosen ones to the DMD clone
 * engine to build the result. Preview width, height, facing and degree from the intent initialize
 * the engine. The adapter reports each change of selection, and the OK button appears once three
 * or more frames are chosen. On OK, a worker thread decodes each chosen file and posts its pixels
 * to the engine on the UI thread, then posts confirm. onOk wraps the engine in a
 * CloneFrameRenderer, opens the save screen, deletes the temp files and finishes.
 */
package com.qihoo.mm.camera.clone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.dialog.StandardDialog;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class FramesSelectActivity extends BaseActivity {
  private TextView titleView;
  private View okButton;
  private RecyclerView framesRecycler;
  private List<CloneImageItem> selectedFrames;
  private CloneFrameAdapter frameAdapter;

  private View loadingView;
  private com.evrovo.xcamera.dmdclone.DMDManager dmdCloneEngine;

  private int previewWidth;
  private int previewHeight;
  private boolean frontCamera;
  private int cameraDegree;
  /**
   * Set when the exit dialog opens. Yes clears it, to stay. No leaves it true, so the
   * onBackPressed it calls exits at once.
   */
  private boolean exitPending;
  private View guideView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    needStatusBarTint = needTitleBar = false;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_frames_select);
    View backButton = findViewById(R.id.title_close);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatsReporter.report(26512);
        onBackPressed();
      }
    });
    okButton = findViewById(R.id.title_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatsReporter.report(26516, selectedFrames.size());
        loadingView.setVisibility(View.VISIBLE);
        // A copy, so later selection changes, or the clear in showExitConfirm, cannot change the
        // list the worker iterates.
        final List<CloneImageItem> frames = new ArrayList<CloneImageItem>(selectedFrames);
        new Thread(new Runnable() {
          @Override
          public void run() {
            for (CloneImageItem frame : frames) {
              // Files that fail to decode are skipped. Each pixel array holds width times height
              // ints, for example 1280x720 gives 921600. Each array is posted to the UI thread in
              // file order, so the engine receives all frames on one thread before confirm.
              Bitmap b = BitmapFactory.decodeFile(frame.file.getAbsolutePath());
              if (b != null) {
                int w = b.getWidth();
                int h = b.getHeight();
                final int[] pixels = new int[w * h];
                b.getPixels(pixels, 0, w, 0, 0, w, h);
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    dmdCloneEngine.onRgbFrame(pixels);
                  }
                });
              }
            }
            // Starts processing only after every frame has been added. The result arrives in onOk.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                dmdCloneEngine.confirm();
              }
            });
          }
        }).start();
      }
    });
    titleView = (TextView) findViewById(R.id.title_name);
    titleView.setText(localeManager.getString(R.string.frames_select_title));
    framesRecycler = (RecyclerView) findViewById(R.id.frames_recycler);
    framesRecycler.setLayoutManager(new GridLayoutManager(this, 2));
    // The grid lists every temp file ImageSaver currently holds.
    List<CloneImageItem> items = CloneImageItem.createItems(ImageSaver.listTempFiles());
    frameAdapter = new CloneFrameAdapter(this, items, 2);

    // Warns up front when there are no frames, or fewer than the three the OK button needs.
    if (frameAdapter.getItemCount() == 0) {
      ToastHelper.getInstance().show(R.string.frames_none_toast);
    } else if (frameAdapter.getItemCount() < 3) {
      ToastHelper.getInstance().show(R.string.frames_less_toast);
    }
    framesRecycler.setAdapter(frameAdapter);
    frameAdapter.setListener(new CloneFrameAdapter.OnSelectionListener() {
      @Override
      public void onSelectionChanged(List<CloneImageItem> selection) {
        int count = selection.size();
        // The adapter's list is kept by reference, and the OK handler and onOk read its size.
        selectedFrames = selection;
        titleView.setText(count == 0 ? localeManager.getString(R.string.frames_select_title)
            : localeManager.getString(R.string.photo_selected_count, count));
        // At least three selected frames are needed before composing can start.
        okButton.setVisibility(count >= 3 ? View.VISIBLE: View.GONE);
      }

      @Override
      public void onLimitReached() {
        StatsReporter.report(26517);
        ToastHelper.getInstance().show(R.string.choose_no_more_than_7);
      }
    });
    dmdCloneEngine = new com.evrovo.xcamera.dmdclone.DMDManager(new com.evrovo.xcamera.dmdclone.DMDManager.Callback2() {
      @Override
      public void onResult(int[] preview, boolean reset) {

      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onOk(final int[] resultTexture) {
        // The renderer wraps the engine and becomes its listener, and the result is set at the
        // preview size from the intent. The save screen gets it in video mode with the number of
        // selected frames.
        CloneFrameRenderer renderer = new CloneFrameRenderer(dmdCloneEngine);
        dmdCloneEngine.setListener(renderer);
        renderer.setFrame(previewWidth, previewHeight, resultTexture);
        StatsReporter.report(26519);
        IntentLauncher.startSaveWithMode(FramesSelectActivity.this,
                renderer, selectedFrames.size(), CaptureView.Mode.VIDEO);
        // Temp frames are deleted only after the result has been handed to the save screen.
        ImageSaver.clearTempFiles();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingView.setVisibility(View.GONE);
          }
        });
        finish();
      }

      @Override
      public void onError() {
        // The engine is released once it reports that it cannot go on.
        dmdCloneEngine.dumpState();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadingView.setVisibility(View.GONE);
          }
        });
      }
    });
    Intent intent = getIntent();
    // Missing extras fall back to 0 or false, and the engine is initialized with those values.
    previewWidth = intent.getIntExtra("extra_preview_width", 0);
    previewHeight = intent.getIntExtra("extra_preview_height", 0);
    frontCamera = intent.getBooleanExtra("extra_is_camera_front", false);
    cameraDegree = intent.getIntExtra("extra_camera_degree", 0);
    dmdCloneEngine.initialize(previewWidth, previewHeight, frontCamera, cameraDegree);
    // The flag is written before inflating, so the guide appears only on the first visit.
    boolean firstShowGuide = !SharedPrefs.getBoolean(this, "key_clone_frame_select_guide_status", false);
    if (firstShowGuide) {
      SharedPrefs.putBoolean(this, "key_clone_frame_select_guide_status", true);
      guideView = ((ViewStub) findViewById(R.id.clone_guides_layout)).inflate();
      guideView.setClickable(true);
      guideView.setVisibility(View.VISIBLE);
      ((TextView)guideView.findViewById(R.id.clone_capture_help_title)).setText(
              localeManager.getString(R.string.clone_how_to_choose_photos));
      guideView.findViewById(R.id.clone_i_know).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          guideView.setVisibility(View.GONE);
        }
      });
      PhotoGuide.create(this).bind(guideView);
    }
    loadingView = findViewById(R.id.loading);
    // Clickable, so taps are absorbed by the loading view while it covers the screen.
    loadingView.setClickable(true);
  }

  public void showExitConfirm()  {
    StatsReporter.report(26513);
    final StandardDialog dialog=new StandardDialog(this);
    dialog.setMessage(localeManager.getString(R.string.frames_select_exit_confirm));
    dialog.setYesButtonText(localeManager.getString(R.string.dialog_yes));
    dialog.setNoButtonText(localeManager.getString(R.string.dialog_no));
    dialog.setCancelable(false);
    dialog.setYesClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StatsReporter.report(26515);
        exitPending = false;
        dialog.dismiss();
      }
    });
    dialog.setNoClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StatsReporter.report(26514);
        if (selectedFrames != null) {
          selectedFrames.clear();
          selectedFrames = null;
        }
        dialog.dismiss();
        onBackPressed();
      }
    });
    dialog.show();
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while the loading view or the guide is showing.
    if (loadingView.getVisibility() != View.VISIBLE && (guideView == null || guideView.getVisibility() != View.VISIBLE)) {
      // With two or fewer frames, or after the user confirms, temp files and the engine are
      // released and the activity exits. For example, with five frames the first back opens the
      // dialog instead.
      if (exitPending || frameAdapter.getItemCount() <= 2) {
        ImageSaver.clearTempFiles();
        dmdCloneEngine.release();
        super.onBackPressed();
      } else {
        exitPending = true;
        showExitConfirm();
      }
    }
  }
}
