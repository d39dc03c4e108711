/*
 * Runs a single-slider height or slim editor, chosen by the "sketch_type" intent extra; any value
 * other than Height, a missing one included, is treated as slim for the title and the result type.
 * When the layout reports ready, the bitmap from BitmapHolder is set on it with that type. Start
 * shows the one seek bar and turns editing off, and each bar move is mapped by the layout to a
 * scale and applied. Complete composes the bitmap and posts a Leg or Slim BitmapEvent; system back
 * posts a null bitmap, and the on-screen back button only finishes.
 */
package com.qihoo.mm.camera.ui.body;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.body.view.BodySeekBar;
import com.qihoo.mm.camera.ui.body.view.SketchFitLayout;
import com.qihoo.mm.camera.ui.body.view.SketchType;
import com.qihoo.mm.camera.ui.body.view.StretchCallback;
import com.qihoo.mm.camera.ui.crop.BitmapHolder;
import com.qihoo.mm.camera.widget.editimg.DownUpView;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

public class SketchActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private SketchFitLayout imgLayout;
    private View completeButton;
    private Button startButton;
    private BodySeekBar seekBar;
    private LocaleTextView valueTextView;
    private SketchType sketchType;
    private View typeValueLayout;
    private View toolSelectLayout;
    private View maskView;
    private DownUpView compareView;
    private int screenWidth;
    private int screenHeight;
    private LocaleTextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.body_sketch_activity_layout);
        readScreenSize();
        initViews();
    }

    private void readScreenSize() {
        screenWidth = ScreenUtil.getScreenWidth(AppContextHolder.getContext());
        screenHeight = ScreenUtil.getScreenHeight(AppContextHolder.getContext());
        // Read here, before initViews, because initViews picks the title from it; a missing extra
        // gives null.
        sketchType = (SketchType) getIntent().getSerializableExtra("sketch_type");
    }

    private void initViews() {
        titleTextView = (LocaleTextView) findViewById(R.id.tilte);
        if (sketchType == SketchType.Height) {
            titleTextView.setText(R.string.body_edit_height_text);
        } else {
            titleTextView.setText(R.string.body_edit_slim_text);
        }
        valueTextView = (LocaleTextView) findViewById(R.id.value_textview);
        typeValueLayout = findViewById(R.id.type_value_layout);
        toolSelectLayout = findViewById(R.id.tool_select_layout);
        maskView = findViewById(R.id.mask);
        maskView.setOnClickListener(this);
        compareView = (DownUpView) findViewById(R.id.compare_view);
        // Pressing the compare view disables comparison, shows the mask and hides the value panel;
        // releasing reverses this, restoring the panel only once start has been pressed.
        compareView.setOnUpDownListener(new DownUpView.UpDownListener() {
            @Override
            public void onUp() {
                maskView.setVisibility(View.GONE);
                imgLayout.setComparedEnable(true);
                if (startButton.getVisibility() != View.VISIBLE) {
                    typeValueLayout.setVisibility(View.VISIBLE);
                } else {
                    typeValueLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDown() {
                imgLayout.setComparedEnable(false);
                typeValueLayout.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
            }
        });
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        completeButton = findViewById(R.id.complete);
        completeButton.setOnClickListener(this);
        startButton = (Button) findViewById(R.id.start);
        startButton.setOnClickListener(this);
        seekBar = (BodySeekBar) findViewById(R.id.seekbar);
        // Only onLineMoved acts; the other callbacks are empty.
        StretchCallback linesCallback = new StretchCallback() {
            @Override
            public void onSketchStart() {

            }

            @Override
            public void onSketchEnd() {
            }

            @Override
            public void onLineMoved(int progress) {
                updateProgress(progress);
            }

            @Override
            public void onRangeChanged(int start, int end) {

            }
        };
        seekBar.setOnSeekBarChangeListener(linesCallback);
        imgLayout = (SketchFitLayout) findViewById(R.id.img_layout);
        imgLayout.setOnBodyListener(new SketchFitLayout.OnBodyListener() {
            @Override
            public void onLayoutReady() {
                applyCachedBitmap();
            }
        });
    }

    /**
     * For 20 the label reads "20%" and the layout's scaleForOffset(20) decides the scale that
     * applyScale then uses.
     */
    private void updateProgress(int progress) {
        String progressStr = progress+ "%";
        valueTextView.setText(progressStr);
        float scale = imgLayout.scaleForOffset(progress);
        imgLayout.applyScale(scale);
    }

    /**
     * The cached bitmap is consumed once: handed to the layout with the sketch type, then the
     * holder is cleared.
     */
    public void applyCachedBitmap() {
        Bitmap bitmap = BitmapHolder.getBitmap();
        if (bitmap != null) {
            imgLayout.setSketchImage(bitmap, sketchType);
            BitmapHolder.clear();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reports a stats event per type, shows the bar and value panel and turns editing off;
            // no progress is pushed at this point, so the label keeps its text until the bar
            // moves.
            case R.id.start:
                if (sketchType==SketchType.Height){
                    StatsReporter.report(27008);
                } else {
                    StatsReporter.report(27009);
                }
                startButton.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                typeValueLayout.setVisibility(View.VISIBLE);
                imgLayout.setEdit(false);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.complete:
                // Composes the result from the layout, posts it, then closes.
                Bitmap bitmap = imgLayout.composeBitmap();
                finishWithResult(bitmap);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Unlike the body screen, nothing is forwarded to the layout on resume or pause.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the layout's image when the activity goes away.
        imgLayout.clearImage();
    }

    /**
     * Height maps to Leg and every other type to Slim; onBackPressed passes a null bitmap.
     */
    public void finishWithResult(Bitmap bitmap) {
        BeautySelectActivity.BitmapEvent sketchEvent = new BeautySelectActivity.BitmapEvent();
        sketchEvent.bitmap = bitmap;
        if (sketchType == SketchType.Height) {
            sketchEvent.type = BeautySelectActivity.BodySelectType.Leg;
        } else {
            sketchEvent.type = BeautySelectActivity.BodySelectType.Slim;
        }
        EventBus.getDefault().post(sketchEvent);
    }

    @Override
    public void onBackPressed() {
        // Always posts a null-bitmap event before the default back handling finishes the activity.
        finishWithResult(null);
        super.onBackPressed();
    }
}
