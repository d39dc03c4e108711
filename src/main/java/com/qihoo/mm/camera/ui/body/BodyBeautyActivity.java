/*
 * Runs a body-reshaping editor for one image. When the image layout's onLayoutReady callback
 * fires, the bitmap left in BitmapHolder is shown, the breast tool is checked and a first-run
 * guide may start. Checking a tool shows that region in the layout's manager and makes it
 * editable, with every seek bar hidden. The start button then reads the manager's current type and
 * rects, shows the matching seek bar and locks editing, and each bar move goes through
 * updateProgress into the layout. Complete captures the layout's bitmap and posts it on EventBus
 * as a Body BitmapEvent; system back posts a null bitmap instead, while the on-screen back button
 * only finishes.
 */
package com.qihoo.mm.camera.ui.body;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.body.view.BodyFitLayout;
import com.qihoo.mm.camera.ui.body.view.BodyMangerLayout;
import com.qihoo.mm.camera.ui.body.view.BodySeekBar;
import com.qihoo.mm.camera.ui.body.view.StretchCallback;
import com.qihoo.mm.camera.ui.crop.BitmapHolder;
import com.qihoo.mm.camera.widget.compoundlayout.CompoundLayout;
import com.qihoo.mm.camera.widget.compoundlayout.RadioLayout;
import com.qihoo.mm.camera.widget.compoundlayout.RadioLayoutGroup;
import com.qihoo.mm.camera.widget.editimg.DownUpView;
import com.qihoo.mm.camera.widget.showcase.FancyShowCaseView;
import com.qihoo.mm.camera.widget.showcase.ShowCaseQueue;
import com.qihoo.mm.camera.widget.showcase.ShowCaseQueueListener;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Body-shaping screen: a tool is picked, its region is adjusted, start locks it in and shows one
 * seek bar, complete posts the result as a BitmapEvent.
 */
public class BodyBeautyActivity extends BaseActivity implements View.OnClickListener, CompoundLayout.OnCheckedChangeListener {
    private LocaleManager locale = LocaleManager.getInstance();
    private View backButton;
    private BodyFitLayout imgLayout;
    private View completeButton;
    private Button startButton;
    private BodySeekBar breastSeekBar;

    private BodySeekBar waistSeekBar;
    private BodySeekBar faceSeekBar;
    private LocaleTextView valueTextView;
    private RadioLayoutGroup selectLayout;

    private RadioLayout breastBigRatio;
    private ImageButton breastBigButton;
    private TextView breastBigText;
    private RadioLayout hipRatio;
    private ImageButton hipButton;
    private TextView hipText;
    private RadioLayout waistThinRatio;
    private ImageButton waistThinButton;
    private TextView waistThinText;
    private RadioLayout faceThinRatio;
    private ImageButton faceThinButton;
    private TextView faceThinText;
    private BodySeekBar hipSeekBar;
    /**
     * Set only by the start click and by restoreBodyType; until one of them runs it is null, and
     * updateSeekBarVisibility then shows no bar.
     */
    private BodyMangerLayout.BodyType bodyType;
    /**
     * The manager's rects for the current type, read on start and passed to
     * imgLayout.setBodyRects.
     */
    private List<Rect> bodyRects;
    private View typeValueLayout;
    private View toolSelectLayout;
    private View maskView;
    private DownUpView compareView;
    /**
     * Created on the first showGuide call and dropped in onDestroy.
     */
    private ShowCaseQueue guideShowCase;
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the values are in place while the base class's
        // onCreate runs.
        needStatusBarTint = false;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.body_beauty_activity_layout);
        readScreenSize();
        // Must follow setContentView, since every findViewById in initViews needs the inflated
        // layout.
        initViews();
    }

    private void readScreenSize() {
        screenWidth = ScreenUtil.getScreenWidth(AppContextHolder.getContext());
        screenHeight = ScreenUtil.getScreenHeight(AppContextHolder.getContext());
    }

    private void initViews() {
        valueTextView = (LocaleTextView) findViewById(R.id.value_textview);
        typeValueLayout = findViewById(R.id.type_value_layout);
        toolSelectLayout = findViewById(R.id.tool_select_layout);
        maskView = findViewById(R.id.mask);
        maskView.setOnClickListener(this);
        compareView = (DownUpView) findViewById(R.id.compare_view);
        // Press and release of the compare view toggle the layout's comparison state, the mask and
        // the value panel.
        compareView.setOnUpDownListener(new DownUpView.UpDownListener() {
            @Override
            public void onUp() {
                StatsReporter.report(27010);
                maskView.setVisibility(View.GONE);
                imgLayout.setComparedEnable(true);
                // A hidden start button means a tool has been started, so its value panel returns;
                // before start it stays hidden.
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

        breastSeekBar = (BodySeekBar) findViewById(R.id.breast_seekbar);
        hipSeekBar = (BodySeekBar) findViewById(R.id.hip_seekbar);
        waistSeekBar = (BodySeekBar) findViewById(R.id.waist_seekbar);
        faceSeekBar = (BodySeekBar) findViewById(R.id.face_seekbar);
        // One callback is shared by all four bars; only onLineMoved does anything, forwarding the
        // bar's progress to updateProgress.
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
        breastSeekBar.setOnSeekBarChangeListener(linesCallback);
        hipSeekBar.setOnSeekBarChangeListener(linesCallback);
        waistSeekBar.setOnSeekBarChangeListener(linesCallback);
        faceSeekBar.setOnSeekBarChangeListener(linesCallback);
        imgLayout = (BodyFitLayout) findViewById(R.id.img_layout);
        // Order matters here: the bitmap is applied first, then checking the breast radio fires
        // onCheckedChanged, which shows the Breast region and resets the bars, and only then does
        // the guide start focusing on that radio.
        imgLayout.setOnBodyListener(new BodyFitLayout.LayoutListener() {
            @Override
            public void onLayoutReady() {
                applyCachedBitmap();
                breastBigRatio.setChecked(true);
                showGuide();
            }
        });
        selectLayout = (RadioLayoutGroup) findViewById(R.id.select_layout);

        breastBigRatio = (RadioLayout) findViewById(R.id.breast_big_ratio);
        breastBigRatio.setOnCheckedChangeListener(this);

        hipRatio = (RadioLayout) findViewById(R.id.hip_radio);
        hipRatio.setOnCheckedChangeListener(this);

        waistThinRatio = (RadioLayout) findViewById(R.id.waist_thin_ratio);
        waistThinRatio.setOnCheckedChangeListener(this);

        faceThinRatio = (RadioLayout) findViewById(R.id.face_thin_ratio);
        faceThinRatio.setOnCheckedChangeListener(this);

        breastBigButton = (ImageButton) findViewById(R.id.breast_big_btn);
        hipButton = (ImageButton) findViewById(R.id.hip_btn);
        waistThinButton = (ImageButton) findViewById(R.id.waist_thin_btn);
        faceThinButton = (ImageButton) findViewById(R.id.face_thin_btn);

        breastBigText = (TextView) findViewById(R.id.breast_big_tv);
        hipText = (TextView) findViewById(R.id.hip_tv);
        waistThinText = (TextView) findViewById(R.id.waist_thin_tv);
        faceThinText = (TextView) findViewById(R.id.face_thin_tv);
    }

    /**
     * Progress is an integer percent: 35 becomes the label "35%" and 0.35f for setBodyProgress on
     * the current bodyType; dividing by 100f keeps the fraction, where integer division would give
     * 0.
     */
    private void updateProgress(int progress) {
        String progressStr = progress + "%";
        imgLayout.setBodyProgress(bodyType, progress / 100f);
        valueTextView.setText(progressStr);
    }

    /**
     * The guide is skipped once the "body_guide_show_case" preference is true, which is written
     * only from the queue's onComplete callback. A later call reuses the existing queue and its
     * listener but builds and adds four new case views to it.
     */
    private void showGuide() {
        // The guide is shown only until the whole queue has completed once
        if (!SharedPrefs.getBoolean(context.getApplicationContext(), "body_guide_show_case", false)) {
            if (guideShowCase == null) {
                StatsReporter.report(27002);
                guideShowCase = new ShowCaseQueue();
                guideShowCase.setOnCompleteListener(new ShowCaseQueueListener() {
                    @Override
                    public void onComplete() {
                        // Marks the guide as completed, so later showGuide calls do nothing.
                        SharedPrefs.putBoolean(BodyBeautyActivity.this.context.getApplicationContext(), "body_guide_show_case", true);
                    }
                });
            }
            // First step, a circle around the breast radio with its title placed 56dp above the
            // bottom.
            FancyShowCaseView btnShowCase_1 = new FancyShowCaseView.Builder(this)
                    .title(locale.getString(R.string.body_edit_guide_1_text))
                    .focusShape(FancyShowCaseView.FocusShape.CIRCLE)
                    .focusPadding(50)
                    .focusBorderSize(5)
                    .backgroundColor(getResources().getColor(R.color.color_14D6BD))
                    .titleMargins(0, 0, 0, ScreenUtil.dpToPx(context, 56.0F))
                    .titleStyle(0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .focusOn(breastBigRatio).build();
            // Step on the start button; whether dismissed or skipped it calls restoreBodyType,
            // hiding start and showing the bar for the manager's current type.
            FancyShowCaseView btnShowCase_3 = new FancyShowCaseView.Builder(this)
                    .title(locale.getString(R.string.body_edit_guide_3_text))
                    .titleMargins(0, 0, 0, ScreenUtil.dpToPx(context, 130.0F))
                    .titleStyle(0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .focusShape(FancyShowCaseView.FocusShape.ROUNDED_RECTANGLE)
                    .focusPadding(90)
                    .focusOn(startButton).dismissListener(new FancyShowCaseView.DismissListener() {
                        @Override
                        public void onDismiss(String tag) {
                            restoreBodyType();
                        }

                        @Override
                        public void onSkipped(String tag) {
                            restoreBodyType();
                        }
                    }).build();
            // Step on the tool strip; dismissing or skipping calls resetSeekBars, bringing the
            // start button back and hiding every bar, so the guide walks the screen through both
            // states.
            FancyShowCaseView btnShowCase_4 = new FancyShowCaseView.Builder(this)
                    .title(locale.getString(R.string.body_edit_guide_4_text))
                    .titleMargins(0, 0, 0, ScreenUtil.dpToPx(context, 130.0F))
                    .titleStyle(0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .focusShape(FancyShowCaseView.FocusShape.ROUNDED_RECTANGLE)
                    .focusPadding(90)
                    .focusBorderSize(5)
                    .backgroundColor(getResources().getColor(R.color.color_14D6BD))
                    .focusOn(toolSelectLayout)
                    .dismissListener(new FancyShowCaseView.DismissListener() {
                        @Override
                        public void onDismiss(String tag) {
                            resetSeekBars();
                        }

                        @Override
                        public void onSkipped(String tag) {
                            resetSeekBars();
                        }
                    }).build();
            // Last step, on the compare view, with its title near the top.
            FancyShowCaseView btnShowCase_5 = new FancyShowCaseView.Builder(this)
                    .title(locale.getString(R.string.body_edit_guide_5_text))
                    .focusBorderSize(5)
                    .titleMargins(0, ScreenUtil.dpToPx(context, 56.0F), 0, 0)
                    .titleStyle(0, Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .backgroundColor(getResources().getColor(R.color.color_14D6BD))
                    .focusOn(compareView).build();
            // Cases show in the order added: tool radio, start button, tool strip, compare view.
            guideShowCase
                    .add(btnShowCase_1)
                    .add(btnShowCase_3)
                    .add(btnShowCase_4)
                    .add(btnShowCase_5)
                    .show();
        }
    }


    /**
     * Consumes the handed-over bitmap once: it is given to the layout and the holder is cleared;
     * with no bitmap the layout is left unchanged.
     */
    public void applyCachedBitmap() {
        Bitmap bitmap = BitmapHolder.getBitmap();
        if (bitmap != null) {
            imgLayout.setImageBitmap(bitmap);
            BitmapHolder.clear();
        }
    }

    /**
     * Shows the value panel and exactly the bar for bodyType, then pushes that bar's current
     * progress through updateProgress so the label and the layout match it, and reports a stats
     * event for the type. With any other bodyType, including null, only the value panel is shown.
     */
    private void updateSeekBarVisibility() {
        typeValueLayout.setVisibility(View.VISIBLE);
        if (bodyType == BodyMangerLayout.BodyType.Face) {
            breastSeekBar.setVisibility(View.GONE);
            hipSeekBar.setVisibility(View.GONE);
            waistSeekBar.setVisibility(View.GONE);
            faceSeekBar.setVisibility(View.VISIBLE);
            updateProgress(faceSeekBar.getCurrProgress());
            StatsReporter.report(27007);
        } else if (bodyType == BodyMangerLayout.BodyType.Waist) {
            breastSeekBar.setVisibility(View.GONE);
            hipSeekBar.setVisibility(View.GONE);
            waistSeekBar.setVisibility(View.VISIBLE);
            faceSeekBar.setVisibility(View.GONE);
            updateProgress(waistSeekBar.getCurrProgress());
            StatsReporter.report(27006);
        } else if (bodyType == BodyMangerLayout.BodyType.Hip) {
            breastSeekBar.setVisibility(View.GONE);
            hipSeekBar.setVisibility(View.VISIBLE);
            waistSeekBar.setVisibility(View.GONE);
            faceSeekBar.setVisibility(View.GONE);
            updateProgress(hipSeekBar.getCurrProgress());
            StatsReporter.report(27005);
        } else if (bodyType == BodyMangerLayout.BodyType.Breast) {
            breastSeekBar.setVisibility(View.VISIBLE);
            hipSeekBar.setVisibility(View.GONE);
            waistSeekBar.setVisibility(View.GONE);
            faceSeekBar.setVisibility(View.GONE);
            updateProgress(breastSeekBar.getCurrProgress());
            StatsReporter.report(27004);
        }
    }


    @Override
    public void onClick(View v) {
        // The mask view also uses this listener but has no case, so its clicks do nothing here.
        switch (v.getId()) {
            case R.id.start:
                startButton.setVisibility(View.GONE);
                // bodyType must be read before updateSeekBarVisibility, which chooses the bar from
                // it.
                bodyType = imgLayout.getBodyMangerLayout().getCurrentKey();
                bodyRects = imgLayout.getBodyMangerLayout().getCurrentValue();
                updateSeekBarVisibility();
                imgLayout.setBodyRects(bodyType, bodyRects);
                // Locks the region so it can't be moved while the bar is in use; checking a tool
                // makes it editable again.
                imgLayout.getBodyMangerLayout().setEditable(false);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.complete:
                // Captures the edited bitmap, posts it, then closes the screen.
                Bitmap bitmap = imgLayout.captureBitmap();
                finishWithResult(bitmap);
                finish();
                break;
        }
    }


    /**
     * Builds a BitmapEvent of type Body and posts it on the default EventBus; onBackPressed passes
     * null here.
     */
    public void finishWithResult(Bitmap bitmap) {
        BeautySelectActivity.BitmapEvent bodyBeautyEvent = new BeautySelectActivity.BitmapEvent();
        bodyBeautyEvent.bitmap = bitmap;
        bodyBeautyEvent.type = BeautySelectActivity.BodySelectType.Body;
        EventBus.getDefault().post(bodyBeautyEvent);
    }

    /**
     * Returns the controls to the state before start: start button shown, all bars and the value
     * panel hidden.
     */
    private void resetSeekBars() {
        startButton.setVisibility(View.VISIBLE);
        breastSeekBar.setVisibility(View.GONE);
        hipSeekBar.setVisibility(View.GONE);
        waistSeekBar.setVisibility(View.GONE);
        faceSeekBar.setVisibility(View.GONE);
        typeValueLayout.setVisibility(View.GONE);
    }

    /**
     * Does the visible part of a start click without reading rects into the layout or locking
     * editing.
     */
    private void restoreBodyType() {
        startButton.setVisibility(View.GONE);
        bodyType = imgLayout.getBodyMangerLayout().getCurrentKey();
        updateSeekBarVisibility();
    }

    @Override
    public void onCheckedChanged(CompoundLayout layout, boolean isChecked) {
        switch (layout.getId()) {
            case R.id.breast_big_ratio:
                if (isChecked) {
                    breastBigButton.setImageResource(R.drawable.ic_big_chest_green);
                    breastBigText.setTextColor(Color.parseColor("#FF14D6BD"));
                    imgLayout.getBodyMangerLayout().showBody(BodyMangerLayout.BodyType.Breast);
                    imgLayout.getBodyMangerLayout().setEditable(true);
                    resetSeekBars();
                } else {
                    breastBigText.setTextColor(Color.WHITE);
                    breastBigButton.setImageResource(R.drawable.ic_big_chest);
                }
                break;
            // This radio's id is hip_radio, not a ratio id like the others.
            case R.id.hip_radio:
                if (isChecked) {
                    hipButton.setImageResource(R.drawable.ic_big_ass_green);
                    hipText.setTextColor(Color.parseColor("#FF14D6BD"));
                    imgLayout.getBodyMangerLayout().showBody(BodyMangerLayout.BodyType.Hip);
                    imgLayout.getBodyMangerLayout().setEditable(true);
                    resetSeekBars();
                } else {
                    hipText.setTextColor(Color.WHITE);
                    hipButton.setImageResource(R.drawable.ic_big_ass);
                }
                break;
            case R.id.waist_thin_ratio:
                if (isChecked) {
                    waistThinText.setTextColor(Color.parseColor("#FF14D6BD"));
                    waistThinButton.setImageResource(R.drawable.ic_thin_waist_green);
                    imgLayout.getBodyMangerLayout().showBody(BodyMangerLayout.BodyType.Waist);
                    imgLayout.getBodyMangerLayout().setEditable(true);
                    resetSeekBars();
                } else {
                    waistThinText.setTextColor(Color.WHITE);
                    waistThinButton.setImageResource(R.drawable.ic_thin_waist);
                }
                break;
            case R.id.face_thin_ratio:
                if (isChecked) {
                    faceThinButton.setImageResource(R.drawable.ic_little_face_green);
                    faceThinText.setTextColor(Color.parseColor("#FF14D6BD"));
                    imgLayout.getBodyMangerLayout().showBody(BodyMangerLayout.BodyType.Face);
                    imgLayout.getBodyMangerLayout().setEditable(true);
                    resetSeekBars();
                } else {
                    faceThinText.setTextColor(Color.WHITE);
                    faceThinButton.setImageResource(R.drawable.ic_little_face);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is resumed and paused in step with the activity.
        imgLayout.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imgLayout.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the layout's image and drops the guide queue reference.
        imgLayout.clearImage();
        if (guideShowCase != null) {
            guideShowCase = null;
        }
    }

    @Override
    public void onBackPressed() {
        // When FancyShowCaseView.isVisible(this) is true, back neither posts a result nor finishes the
        // activity.
        if (FancyShowCaseView.isVisible(this)) {
            StatsReporter.report(27003);
            FancyShowCaseView.hideCurrent(this);
        } else {
            // Posts a BitmapEvent with a null bitmap before the default back handling finishes.
            finishWithResult(null);
            super.onBackPressed();
        }
    }
}
