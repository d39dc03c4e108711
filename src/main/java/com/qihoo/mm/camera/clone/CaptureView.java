/*
 * Runs the camera shooting screen: a photo series of several shots in capture mode, or a short
 * frame-sampled recording in video mode, with the bottom toggle chosen by Mode. In capture mode a
 * press on the capture toggle hides the top bar and starts the TimingView countdown. Its timeout
 * marks a picture as processing and calls the listener's onCapture. The host then reports back
 * through onPictureProcessEnd, which counts the page, restarts the countdown while timing is on,
 * and completes the series at the page limit. In video mode a 100 ms ticker shows elapsed time,
 * requests a frame every third tick and stops at a time limit. The flags pictureProcessing,
 * completing and cameraSwitching are shared by the click, key and toggle handlers to block
 * overlapping actions, and reset and completeCapture call the listener without a null check.
 */
package com.qihoo.mm.camera.clone;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.permission.PermissionUtils;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.preivewpanel.PreviewMask;
import com.qihoo.mm.camera.widget.preivewpanel.TimingView;
import com.qihoo.mm.camera.widget.preivewpanel.TipsView;

import java.util.concurrent.TimeUnit;

/**
 * 负责拍摄相关界面的展现
 * 拍照或者录像。
 */
public class CaptureView extends FrameLayout implements View.OnClickListener {

    /**
     * Timing models stepped through by the timing button; setTimingModel maps 1 to no countdown
     * and 2, 3 and 4 to 3, 5 and 10 seconds.
     */
    private static final int[] TIMING_MODELS = {1, 2, 3, 4};

    /**
     * Page limits stepped through by the pages button; the chosen value is copied straight into
     * pagesLimit.
     */
    private static final int[] PAGES_MODELS = {3, 4, 5, 6, 7};

    /**
     * Queried by both toggle interceptors, which treat the camera as usable only when it is ready,
     * previewing, not busy and not in a switch.
     */
    public interface CameraUsableAsserter {
        boolean isCameraReady();

        boolean isCameraBusy();

        boolean isPreviewing();
    }

    /**
     * onCapture fires for each timed shot and on every third video tick; onReset gets true only
     * from stopCapture; getCameraId is read on each switcher click.
     */
    public interface OnCaptureListener {
        void onCapture();

        void onReset(boolean cleanBitmapCache);

        int getCameraId();

        void onFinish(boolean success);

        void onHome();

        void onComplete();

        void onRecordStart();
    }

    public static enum Mode {
        CAPTURE,
        VIDEO
    }

    private Mode mode;
    private View topLayout;

    private ImageButton homeButton;

    private ImageButton helpButton;
    private ImageButton switcherButton;
    private ImageButton timingButton;

    private ImageButton pagesButton;
    private TimingView timingMask;

    private ImageButton cancelButton;
    private ImageButton completeButton;
    private CaptureToggle captureToggle;
    private VideoToggle videoToggle;

    private PreviewMask previewMask;

    private ViewStub guidesStub;
    private View guidesView;

    /**
     * Starts at 1, meaning no countdown; timingIndex holds its position in TIMING_MODELS.
     */
    private int timingModel = 1;
    /**
     * Stays 0 until setTimingModel runs, so a press in untimed mode starts a zero-second countdown
     * that fires at once.
     */
    private int timingSeconds;

    /**
     * Matches the first PAGES_MODELS entry, so a new series completes after three successful shots
     * until the pages button is pressed.
     */
    private int pagesLimit = 3;
    private int pagesModel = 3;

    private TimingView.OnTimeOutListener onTimeOutListener = new TimingView.OnTimeOutListener() {
        @Override
        public void onTimerStart() {
        }

        // The countdown's end is where every photo shot actually fires, timed or not.
        @Override
        public void onTimeOut() {
            // 倒计时结束调用拍照
            onPictureProcessStart();
            // Flashes the preview mask for 100 ms as shutter feedback before asking the host to
            // capture.
            if (captureListener != null) {
                previewMask.showWithDuration(null, R.color.color_7D_FFFFFF, 100);
                trace("onCapture");
                captureListener.onCapture();
                // The reported value is timingModel minus one: model 3 (5 s) reports 2, and model
                // 1 keeps the default 0.
                int model = 0;
                switch (timingModel) {
                    case 2:
                        model = 1;
                        break;
                    case 3:
                        model = 2;
                        break;
                    case 4:
                        model = 3;
                        break;
                }
                // Camera id 0 is reported as 1, and any other id as 0.
                StatsReporter.report(26010, String.valueOf(cameraId == 0 ? 1 : 0), String.valueOf(model));
            }
        }
    };

    /**
     * Last camera id accepted from the listener on a switcher click.
     */
    private int cameraId = 0;

    /**
     * Counts 100 ms ticks of the current recording; 0 means idle or not yet ticked, which the back
     * key and stopCapture rely on.
     */
    private int videoElapsed;

    /**
     * Successful shots in the current series; setPages mirrors it onto the capture toggle's text.
     */
    private int pages;
    /**
     * True from the countdown timeout until onPictureProcessEnd, and blocks capture presses,
     * cancel and complete meanwhile.
     */
    private boolean pictureProcessing;
    private boolean videoRecording;
    /**
     * Set on a switcher click and cleared by onCameraSwitchEnd after 500 ms, by stopCapture, or at
     * once when the id did not change.
     */
    private boolean cameraSwitching;
    /**
     * True while series completion is pending, including the 500 ms delay scheduled in
     * onPageCaptured.
     */
    private boolean completing;

    private OnCaptureListener captureListener;
    private CameraUsableAsserter cameraUsableAsserter;
    /**
     * Gate for starting a recording: the same camera test as toggleInterceptor, with no countdown
     * or processing checks, and always passes when no asserter is set.
     */
    private VideoToggle.Interceptor isVideoAllowed = new VideoToggle.Interceptor() {
        @Override
        public boolean canToggle() {
            if (cameraUsableAsserter == null) {
                return true;
            }
            return cameraUsableAsserter.isCameraReady() && cameraUsableAsserter.isPreviewing() && !cameraUsableAsserter.isCameraBusy() && !cameraSwitching;
        }
    };
    private VideoToggle.ToggleListener onToggleListener = new VideoToggle.ToggleListener() {
        @Override
        public void onChecked() {
            // Reports the raw timingIndex, which counts timing-button presses and is not wrapped.
            StatsReporter.report(26509, String.valueOf(cameraId == 0 ? 1 : 0), String.valueOf(timingIndex));

            ImageSaver.clearTempFiles();
            // The top bar is hidden through a post, so the slide runs on the next loop pass.
            post(animator.hideTask);
            keepScreenOn();
            videoRecording = true;
            showCancelButton();
            // The first tick comes 100 ms after the start, so videoElapsed stays 0 until then.
            postDelayed(elapsedTicker, 100);
            if (captureListener != null) {
                captureListener.onRecordStart();
            }
        }

        @Override
        public void onFinished(boolean finish) {
            // Undoes each step of onChecked; zeroing videoElapsed is what lets the back key and
            // stopCapture treat the view as idle again.
            post(animator.showTask);
            allowScreenOff();
            removeCallbacks(elapsedTicker);
            cancelButton.setVisibility(GONE);
            timingText.setText("");
            videoElapsed = 0;
            videoRecording = false;
            if (captureListener != null) {
                captureListener.onFinish(finish);
            }
        }
    };

    /**
     * A press does not shoot directly: it starts the countdown, whose timeout triggers the
     * capture, and keeps the screen awake only for timed models.
     */
    private CaptureToggle.CaptureToggleListener internalToggleListener = new CaptureToggle.CaptureToggleListener() {
        @Override
        public void onToggle() {
            trace("onTakePicture");
            post(animator.hideTask);
            if (isTimingEnabled()) {
                keepScreenOn();
            }
            // Leaves a countdown that is already running alone, so repeated presses don't restart
            // it.
            if (!timingMask.isRunning()) {
                timingMask.start(timingSeconds, TimeUnit.SECONDS);
            }
        }
    };

    /**
     * Blocks a capture press while a countdown runs, a picture is processing or the series is
     * completing, and, with an asserter set, unless the camera is usable.
     */
    private VideoToggle.Interceptor toggleInterceptor = new VideoToggle.Interceptor() {
        @Override
        public boolean canToggle() {
            boolean allowed = !timingMask.isRunning() && !pictureProcessing && !completing;
            boolean cameraUsable = true;
            if (cameraUsableAsserter != null) {
                cameraUsable = cameraUsableAsserter.isCameraReady() && cameraUsableAsserter.isPreviewing() && !cameraUsableAsserter.isCameraBusy() && !cameraSwitching;
            }
            return allowed && cameraUsable;
        }
    };

    /**
     * Nulling the field lets showTips build a fresh overlay next time.
     */
    private Runnable hideTipsTask = new Runnable() {
        @Override
        public void run() {
            if (tipsView != null) {
                CaptureView.this.removeView(tipsView);
                tipsView = null;
            }
        }
    };
    private TextView timingText;

    /**
     * Shows elapsed seconds from ticks, so 25 ticks display "2.5". Untimed recordings stop once
     * the count passes 100 (10 s); timed ones stop past timingSeconds*10, so 5 s ends on tick 51.
     * resetToggle(false) ends the recording and the early return skips reposting.
     */
    private Runnable elapsedTicker = new Runnable() {
        @Override
        public void run() {
            videoElapsed++;
            timingText.setText(String.valueOf(1.0f * videoElapsed / 10));
            if (timingModel == 1){
                if (videoElapsed > 10 * 10){
                    videoToggle.resetToggle(false);
                    return;
                }
            } else if (videoElapsed > timingSeconds * 10 ) {
                videoToggle.resetToggle(false);
                return;
            }
            // Every third tick (300 ms) requests a frame, so an untimed 10 s recording asks for 33
            // frames, on ticks 3 to 99.
            if (videoElapsed % 3 == 0 && captureListener != null){
                captureListener.onCapture();
            }
            postDelayed(this, 100);
        }
    };
    private TipsView tipsView;

    private TopLayoutAnimator animator;

    public CaptureView(Context context) {
        this(context, null);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The listener fields are field initializers, so they already exist when the constructor calls
     * this. Volume-key handling on both toggles lets forwarded key presses act as a shutter.
     */
    private void initViews() {
        animator = new TopLayoutAnimator();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.capture_view, this, true);
        topLayout = findViewById(R.id.top_layout);
        homeButton = findView(R.id.clone_capture_home);
        helpButton = findView(R.id.clone_capture_help);
        switcherButton = findView(R.id.clone_capture_switcher);
        timingButton = findView(R.id.clone_capture_timing);
        pagesButton = findView(R.id.clone_capture_pages);
        timingMask = findView(R.id.clone_capture_timing_mask);
        cancelButton = findView(R.id.clone_capture_cancel);
        completeButton = findView(R.id.clone_capture_to_complete);
        previewMask = findView(R.id.clone_capture_mask);
        guidesStub = findView(R.id.clone_guides_layout);
        timingText = (TextView) findViewById(R.id.video_timing_tv);
        homeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        switcherButton.setOnClickListener(this);
        pagesButton.setOnClickListener(this);
        timingButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        timingMask.setOnTimeOutListener(onTimeOutListener);
        captureToggle = findView(R.id.clone_capture_toggle);
        captureToggle.setHandleVolumeKey(true);
        captureToggle.setOnToggleListener(internalToggleListener);
        captureToggle.setOnToggleInterceptor(toggleInterceptor);
        videoToggle = (VideoToggle) findViewById(R.id.clone_video_toggle);
        videoToggle.setHandleVolumeKey(true);
        videoToggle.setOnToggleInterceptor(isVideoAllowed);
        videoToggle.setOnToggleListener(onToggleListener);
    }

    /**
     * The unchecked cast lets each call assign to its field's type; a mismatched view fails with
     * ClassCastException at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until a listener is set.
        if (captureListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.clone_capture_home: {
                resetAll();
                captureListener.onHome();
            }
            break;
            case R.id.clone_capture_switcher: {
                // The view doesn't switch cameras itself; it reads the id the host now reports. If
                // it is unchanged, the flag is cleared at once; otherwise it stays set until
                // onCameraSwitchEnd.
                if (!cameraSwitching) {
                    trace("onCameraSwitch");
                    cameraSwitching = true;
                    int cameraIdInTime = captureListener.getCameraId();
                    if (cameraIdInTime == cameraId) {
                        cameraSwitching = false;
                        return;
                    }
                    cameraId = cameraIdInTime;
                }
            }
            break;
            case R.id.clone_capture_timing: {
                // The index grows before use, so the first press selects model 2 (3 s) and the
                // fourth wraps back to 1, since 4 % 4 = 0.
                timingModel = TIMING_MODELS[++timingIndex % TIMING_MODELS.length];
                setTimingModel(timingModel);
            }
            break;
            case R.id.clone_capture_pages: {
                // The first press selects 4 pages and the fifth wraps back to 3.
                pagesModel = PAGES_MODELS[++pagesIndex % PAGES_MODELS.length];
                pagesLimit = pagesModel;
                setPagesModel(pagesModel);
            }
            break;
            case R.id.clone_capture_help: {
                showGuides(mode);
                if (mode == Mode.VIDEO) {
                    StatsReporter.report(26503);
                } else {
                    StatsReporter.report(26003);
                }
            }
            break;
            case R.id.clone_capture_cancel: {
                // In video mode cancel aborts the recording; in capture mode it drops the partial
                // series unless a shot or completion is under way.
                if (mode == Mode.VIDEO) {
                    StatsReporter.report(26510);
                    cancelButton.setVisibility(GONE);
                    videoToggle.resetToggle(true);
                } else if (!pictureProcessing && !completing) {
                    StatsReporter.report(26011);
                    resetAll();
                }
            }
            break;
            case R.id.clone_capture_to_complete: {
                if (!pictureProcessing && !completing) {
                    StatsReporter.report(26012);
                    // Set before completeCapture, which clears it again before returning.
                    completing = true;
                    completeCapture();
                }
            }
            break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the guides are hidden, every key goes to the active toggle and is reported as
        // handled; with no mode set, keys fall through to the default handling.
        boolean guides = guidesView != null && guidesView.getVisibility() == VISIBLE;
        if (!guides) {
            if (mode == Mode.CAPTURE) {
                captureToggle.onKeyDown(keyCode, event);
                return true;
            }
            if (mode == Mode.VIDEO) {
                videoToggle.onKeyDown(keyCode, event);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the tips overlay is attached it receives all touches, so the rest of the screen
        // ignores input until it is removed.
        if (tipsView != null && tipsView.getParent() != null) {
            return tipsView.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on release, in priority order: cancel a recording that has ticked, close
        // the guides, then abandon a running countdown or a partial series. Nothing happens while
        // a shot is processing or the series is completing.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mode == Mode.VIDEO && videoElapsed != 0) {
                videoToggle.resetToggle(true);
                return true;
            }
            if (guidesView != null && guidesView.getVisibility() == VISIBLE) {
                guidesView.setVisibility(GONE);
                return true;
            } else if ((timingMask.isRunning() || pages != 0) && !pictureProcessing && !completing) {
                resetAll();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancelAnimations();
    }

    private int timingIndex;

    /**
     * The context must be an Activity. Every timed model keeps the screen awake and model 1
     * releases it; model 1 reports no stats.
     */
    private void setTimingModel(int model) {
        if (model != 1) {
            ((Activity) getContext()).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        switch (model) {
            case 1:
                timingSeconds = 0;
                timingButton.setImageResource(R.drawable.ic_timing_36);
                break;
            case 2:
                timingSeconds = 3;
                timingButton.setImageResource(R.drawable.ic_timing_3s_36);
                if (mode == Mode.VIDEO){
                    StatsReporter.report(26508, 0L);
                }else {
                    StatsReporter.report(26008, 0L);
                }
                break;
            case 3:
                timingSeconds = 5;
                timingButton.setImageResource(R.drawable.ic_timing_5s_36);
                if (mode == Mode.VIDEO){
                    StatsReporter.report(26508, 1L);
                }else {
                    StatsReporter.report(26008, 1L);
                }
                break;
            case 4:
                timingSeconds = 10;
                timingButton.setImageResource(R.drawable.ic_timing_10s_36);
                if (mode == Mode.VIDEO){
                    StatsReporter.report(26508, 2L);
                }else {
                    StatsReporter.report(26008, 2L);
                }
                break;
        }
    }

    private int pagesIndex;

    /**
     * Sets the icon for the chosen limit; the stats value is the limit minus 4, and a limit of 3
     * reports nothing.
     */
    private void setPagesModel(int pagesModel) {
        switch (pagesModel) {
            case 3:
                pagesButton.setImageResource(R.drawable.ic_3p_36);
                break;
            case 4:
                pagesButton.setImageResource(R.drawable.ic_4p_36);
                StatsReporter.report(26009, 0L);
                break;
            case 5:
                pagesButton.setImageResource(R.drawable.ic_5p_36);
                StatsReporter.report(26009, 1L);
                break;
            case 6:
                pagesButton.setImageResource(R.drawable.ic_6p_36);
                StatsReporter.report(26009, 2L);
                break;
            case 7:
                pagesButton.setImageResource(R.drawable.ic_7p_36);
                StatsReporter.report(26009, 3L);
                break;
        }
    }

    private void resetAll() {
        reset(false);
    }

    /**
     * Zeroes the series, hides cancel and complete, stops the countdown, passes interrupt to
     * onReset, shows the top bar and releases the screen. It leaves pictureProcessing and
     * completing as they were.
     */
    private void reset(boolean interrupt) {
        // 重置拍摄界面
        trace("reset，pause = " + interrupt);
        setPages(0);
        cancelButton.setVisibility(GONE);
        completeButton.setVisibility(GONE);
        timingMask.reset();
        captureListener.onReset(interrupt);
        post(animator.showTask);
        allowScreenOff();
    }

    /**
     * Like reset, but calls onComplete, leaves the countdown untouched and clears completing.
     */
    private void completeCapture() {
        trace("complete");
        setPages(0);
        cancelButton.setVisibility(GONE);
        completeButton.setVisibility(GONE);
        captureListener.onComplete();
        post(animator.showTask);
        completing = false;
        allowScreenOff();
    }

    /**
     * Returns the count after the increment. At the limit it sets completing at once and finishes
     * 500 ms later, so presses stay blocked during the delay; with a limit of 3 the third success
     * triggers this.
     */
    private int onPageCaptured() {
        showCancelButton();
        setPages(pages + 1);
        int pagesSnapshot = pages;
        if (pages >= pagesLimit) {
            completing = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeCapture();
                }
            }, 500);
        }
        return pagesSnapshot;
    }

    private void setPages(int pages) {
        // A negative count is refused; zero shows empty text so the toggle carries no counter.
        if (pages < 0) {
            throw new IllegalArgumentException("pages can not be negative");
        }
        this.pages = pages;
        captureToggle.setText(pages == 0 ? "" : String.valueOf(pages));
    }

    private void keepScreenOn() {
        // The cast requires an Activity context, and the null check only covers a null context.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void allowScreenOff() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private boolean isTimingEnabled() {
        return timingModel != 1;
    }

    private void onPictureProcessStart() {
        trace("pictureProcessStart");
        pictureProcessing = true;
    }

    private void showCancelButton() {
        if (cancelButton.getVisibility() != VISIBLE) {
            cancelButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Only the matching toggle stays visible; video mode also hides the pages button.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (this.mode == Mode.CAPTURE) {
            captureToggle.setVisibility(VISIBLE);
            videoToggle.setVisibility(GONE);
        } else if (this.mode == Mode.VIDEO) {
            captureToggle.setVisibility(GONE);
            videoToggle.setVisibility(VISIBLE);
            pagesButton.setVisibility(GONE);
        }
    }

    /**
     * Clearing the flag 500 ms later keeps both toggles blocked briefly after a switch.
     */
    public void onCameraSwitchEnd() {
        trace("cameraSwitchEnd");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraSwitching = false;
            }
        }, 500);
    }

    /**
     * The host calls this after each capture. A failure counts no page, but a timed countdown
     * still restarts. With limit 3 and 3 s timing, after the second success 2 < 3 restarts the
     * countdown; after the third it stops.
     */
    public void onPictureProcessEnd(boolean success) {
        trace("pictureProcessEnd:" + success);
        int pageNum = pages;
        if (success) {
            pageNum = onPageCaptured();
        }
        if (isTimingEnabled() && pageNum < pagesLimit) {
            timingMask.start(timingSeconds, TimeUnit.SECONDS);
        }
        pictureProcessing = false;
    }

    public void setOnCaptureListener(OnCaptureListener l) {
        captureListener = l;
    }

    public void setOnCameraUsableAsserter(CameraUsableAsserter asserter) {
        cameraUsableAsserter = asserter;
    }

    /**
     * The guides are inflated once from the stub and bound to the mode given on that first call;
     * later calls just show them again.
     */
    public void showGuides(Mode mode) {
        StatsReporter.report(26004);
        if (guidesView == null) {
            guidesView = guidesStub.inflate();
            guidesView.setClickable(true);
            guidesView.findViewById(R.id.clone_i_know).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getVisibility() == VISIBLE) {
                        StatsReporter.report(CaptureView.this.mode == Mode.CAPTURE ? 26005 : 26505);
                        guidesStub.setVisibility(GONE);
                    }
                }
            });
            CaptureGuide.create(getContext(), mode).bind(guidesView);
        }
        guidesView.setVisibility(VISIBLE);
    }

    /**
     * The check runs now and again inside the posted task, so several calls before the post runs
     * add only one overlay. Built after layout so the heights are known.
     */
    public void showTips(final int Str) {
        if (tipsView == null || tipsView.getParent() == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (tipsView != null && tipsView.getParent() != null) {
                        return;
                    }
                    tipsView = new TipsView(getContext());
                    tipsView.setTips(R.string.camera_unable_tips, Str);
                    FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    View bottomLayout = findViewById(R.id.bottom_layout);
                    // The bottom margin sits the tips just above bottom_layout: a view 1920 high
                    // with the bottom layout's top at 1600 gets a margin of 320.
                    layoutParams.bottomMargin = getHeight() - bottomLayout.getTop();
                    CaptureView.this.addView(tipsView, layoutParams);

                    tipsView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            post(hideTipsTask);
                            PermissionUtils.openAppSettings(getContext());
                        }
                    });
                }
            });
        }
    }

    /**
     * In video mode only a recording that has ticked is aborted; in capture mode the series resets
     * with interrupt true, so onReset receives true.
     */
    public void stopCapture() {
        if (mode == Mode.VIDEO) {
            if (videoElapsed != 0)
                videoToggle.resetToggle(true);
        } else {
            reset(true);
        }
        cameraSwitching = false;
    }

    private void trace(String s) {
        // 调试输出，目前为空实现
    }

    /**
     * Slides the top bar out of view upward and back. Each animation is built on its first run,
     * after layout, because the distance is topLayout.getBottom(). Hide runs only when the bar is
     * visible and show only when it is gone.
     */
    private class TopLayoutAnimator {

        private final int animDuration = 150;
        private TranslateAnimation hideAnimation, showAnimation;
        private Runnable hideTask = new Runnable() {
            @Override
            public void run() {
                if (hideAnimation == null) {
                    hideAnimation = new TranslateAnimation(0f, 0f, 0f, -topLayout.getBottom());
                    hideAnimation.setDuration(animDuration);
                    // Fill-after keeps the bar drawn off-screen until the end callback sets it
                    // gone.
                    hideAnimation.setFillAfter(true);
                    hideAnimation.setAnimationListener(new EmptyAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            topLayout.setVisibility(GONE);
                        }
                    });
                }
                if (topLayout.getVisibility() == VISIBLE) {
                    topLayout.startAnimation(hideAnimation);
                }
            }
        };

        private Runnable showTask = new Runnable() {

            @Override
            public void run() {
                if (showAnimation == null) {
                    showAnimation = new TranslateAnimation(0f, 0f, -topLayout.getBottom(), 0f);
                    showAnimation.setDuration(animDuration);
                    showAnimation.setAnimationListener(new EmptyAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The bar is made visible when the slide starts so it is drawn while
                            // sliding in.
                            topLayout.setVisibility(VISIBLE);
                        }
                    });
                }
                if (topLayout.getVisibility() == GONE) {
                    topLayout.startAnimation(showAnimation);
                }
            }
        };

        /**
         * No-op base class so each animation overrides only the callback it needs.
         */
        private class EmptyAnimationListener implements Animation.AnimationListener {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }

        /**
         * Both runs are skipped for an animation that was never built, because its task was never
         * run.
         */
        public void cancelAnimations() {
            if (hideAnimation != null) {
                hideAnimation.cancel();
                removeCallbacks(hideTask);
            }

            if (showAnimation != null) {
                showAnimation.cancel();
                removeCallbacks(showTask);
            }
        }
    }
}
