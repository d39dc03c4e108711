/*
 * Builds the camera preview overlay: it inflates the preview_panel layout and wires the shutter
 * toggle, timer, focus view, more panel, slide bar and filter panel to listeners. Those listeners
 * forward user actions to a PanelController, report them to a FeedbackListener, and let an
 * ActionInterceptor veto shutter and tap capture. Touches inside the preview become focus taps,
 * timed captures, or horizontal flings that load filters and drive the filter panel. Panel motion
 * comes from posted BaseAnim runnables; open panels enqueue themselves so the back key can close
 * them, and four flags survive instance state save and restore.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.mm.camera.FilterRepository;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterResources;
import com.qihoo.mm.camera.loader.local.LocalZipPaths;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo.mm.camera.widget.filterpanel.FilterPanel;
import com.qihoo.mm.camera.widget.filterpanel.FilterPanelListener;
import com.qihoo.mm.camera.widget.filterpanel.ItemCallback;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Camera preview controls panel.
 */
public class PreviewPanel extends RelativeLayout implements View.OnClickListener {

    /**
     * Starts true and flips on each accepted camera-switch click; the inverted value goes to the
     * more panel, and the value itself goes to the feedback listener, getPreviewConfig and saved
     * state.
     */
    private boolean panelExpanded = true;

    private DisplayMetrics displayMetrics;

    private LayoutInflater inflater;

    /**
     * Every use is null-checked except in onCameraSwitchClick, which onClick only reaches after
     * its own controller null check.
     */
    private PanelController controller;

    private FeedbackListener feedbackListener;

    /**
     * With no interceptor nothing is vetoed: the shutter interceptor returns false, and both tap
     * capture and the initial centre focus go ahead.
     */
    private ActionInterceptor actionInterceptor;

    private MediaToggle takePictureToggle;
    private View galleryButton;
    private View filterButton;

    private FocusView focusView;
    private TimingView timingView;
    private MorePanel morePanel;

    private View topPanel;
    private View bottomPanel;

    private SlideBar slideBar;

    private FilterSwitcher2 filterSwitcher;

    /**
     * True while the more panel holds focus; while set, the slide bar is not auto-hidden after a
     * slide ends or after its show animation.
     */
    private boolean moreOpened;

    private TipsView tipsView;

    /**
     * Each animation is a reusable Runnable whose show set is built on its first run and kept, so
     * target positions read in buildShow are fixed from that first run onward.
     */
    private SlideBarHideAnim slideBarHideAnim = new SlideBarHideAnim();
    private SlideBarShowAnim slideBarShowAnim = new SlideBarShowAnim();
    private BottomPanelAnim bottomPanelAnim = new BottomPanelAnim();
    private MorePanelAnim morePanelAnim = new MorePanelAnim();
    private BottomButtonsAnim bottomButtonsAnim = new BottomButtonsAnim();
    private TopPanelAnim topPanelAnim = new TopPanelAnim();

    private FilterPanel filterPanel;

    /**
     * FIFO of open panels for the back key: BottomPanelAnim and MorePanelAnim offer themselves
     * when their show starts, and remove themselves in hide; dispatchKeyEvent polls the head, the
     * earliest opened.
     */
    private Queue<BaseAnim> pendingAnimations = new LinkedList<>();

    /**
     * Margins of the camera preview inside this panel; while null, handleTap ignores every tap and
     * onTouchEvent falls back to rejecting downs above the top panel's bottom.
     */
    private ViewGroup.MarginLayoutParams previewLayoutParams;
    /**
     * getPreviewRect returns this same instance rather than a copy, so the focus view, masks and
     * tap checks all share one rectangle.
     */
    private Rect previewRect = new Rect();

    /**
     * Last filter picked in the filter panel; only reported through getPreviewConfig.
     */
    private CameraFilter selectedFilter;
    private PreviewMask liquefactionMask;
    private PreviewMask captureMask;
    /**
     * Makes the off-screen parking in onLayout happen once, so later layout passes do not snap
     * animated panels back.
     */
    private boolean layoutDone;
    /**
     * Self-timer delay in seconds, set by onTimerChanged from the more panel's option index, e.g.
     * option 3 gives 5; it is 0 for option 1.
     */
    private int timingSeconds;
    /**
     * Set once loadFilters has pushed a non-empty repository list into the filter panel;
     * afterwards loadFilters returns false at once.
     */
    private boolean filtersLoaded = false;
    private TextView tipText;

    /**
     * Removes the touch-capture tip and bumps a shared-prefs counter, only when a tip exists;
     * showTip returns early once the counter reaches 3, so after three such removals no tip
     * appears.
     */
    private Runnable hideTipTextTask = new Runnable() {
        @Override
        public void run() {
            if (tipText != null) {
                removeView(tipText);
                tipText = null;
                int status = SharedPrefs.getInt(getContext(), "key_touch_capture_status", 0);
                SharedPrefs.putInt(getContext(), "key_touch_capture_status", status + 1);
            }
        }
    };
    /**
     * When set, a short tap in the preview starts the countdown capture instead of going through
     * handleTap.
     */
    private boolean touchCaptureOn;

    /**
     * While tipsView is attached, dispatchTouchEvent routes every touch to it; this task detaches
     * it and clears the field, which ends that routing.
     */
    private Runnable hideTipsTask = new Runnable() {
        @Override
        public void run() {
            if (tipsView != null) {
                removeView(tipsView);
                tipsView = null;
            }
        }
    };

    private RoundPgImageView pictureView;
    private View loadingView;
    private FilterSwitchGuide filterGuide;
    private TipAnim tipAnim;
    private TextView modeText;
    /**
     * Plays the tip animation's hide set, whose end listener removes modeText; onFilterClick posts
     * it only when modeText exists.
     */
    private Runnable hideTipAnimTask = new Runnable() {
        @Override
        public void run() {
            if (tipAnim != null) {
                tipAnim.hide();
            }
        }
    };

    /**
     * Recorded on ACTION_DOWN and compared with the ACTION_UP position and elapsed time in
     * handleTouchUp to tell taps from flings.
     */
    private float touchStartY;
    private float touchStartX;
    private long touchStartTime;

    /**
     * Scaled values from ViewConfiguration: movement under touchSlop on an axis counts as none,
     * and fling speed is clamped to the maximum and must reach the minimum.
     */
    private int touchSlop;
    private float minFlingVelocity;
    private float maxFlingVelocity;
    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP, so one tracker spans
     * each gesture.
     */
    private VelocityTracker velocityTracker;
    /**
     * When true it blocks touch-capture countdowns, flings, the gallery button and camera switch,
     * and the shutter when an interceptor is set.
     */
    private boolean inputLocked;

    public PreviewPanel(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so the layout is inflated and all listeners wired during
     * construction, before the first layout pass.
     */
    public PreviewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preview_panel, this);
        takePictureToggle = (MediaToggle) findViewById(R.id.preview_take_picture);
        // onKeyDown forwards every key to the toggle, which with this flag handles the volume
        // keys.
        takePictureToggle.setHandleVolumeKey(true);
        focusView = (FocusView) findViewById(R.id.preview_focus);
        timingView = (TimingView) findViewById(R.id.preview_timing);
        filterButton = findViewById(R.id.preview_filter);
        galleryButton = findViewById(R.id.preview_gallery);
        bottomPanel = findViewById(R.id.bottom_panel);
        topPanel = findViewById(R.id.preview_top_panel);
        morePanel = (MorePanel) findViewById(R.id.preview_more_panel);
        filterSwitcher = (FilterSwitcher2) findViewById(R.id.preview_filter_switcher);
        slideBar = (SlideBar) findViewById(R.id.preview_slide_bar);
        filterPanel = (FilterPanel) findViewById(R.id.filter_panel);
        liquefactionMask = (PreviewMask) findViewById(R.id.preview_liquefaction_mask);
        captureMask = (PreviewMask) findViewById(R.id.preview_capture_mask);
        pictureView = (RoundPgImageView) findViewById(R.id.preview_picture);
        loadingView = findViewById(R.id.preview_loading);

        findViewById(R.id.preview_camera_home).setOnClickListener(this);
        findViewById(R.id.preview_camera_switcher).setOnClickListener(this);
        findViewById(R.id.to_shop).setOnClickListener(this);
        findViewById(R.id.preview_more).setOnClickListener(this);
        findViewById(R.id.preview_gallery_btn).setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // Bridge from the more panel: queries defer to the controller with fixed defaults, and
        // each change is applied locally first, then forwarded to the controller and the feedback
        // listener.
        morePanel.setOnMoreController(new MorePanel.MoreController() {
            @Override
            public int getFilterMode() {
                // Default 2 is used only without a controller; the chosen value is also reported
                // through onTimerSelected.
                int filterMode = 2;

                if (controller != null) {
                    filterMode = controller.getFilterMode();
                }

                if (feedbackListener != null) {
                    feedbackListener.onTimerSelected(filterMode);
                }

                return filterMode;
            }

            @Override
            public int getTimerSeconds() {
                // Default 1 is used only without a controller; the chosen value is reported
                // through onTimingSelected.
                int timerMode = 1;
                if (controller != null) {
                    timerMode = controller.getTimerSeconds();
                }
                if (feedbackListener != null) {
                    feedbackListener.onTimingSelected(timerMode);
                }
                return timerMode;
            }

            @Override
            public void onTimerChanged(int seconds) {

                // Maps the option index to a delay: 1 gives 0, 2 gives 3, 3 gives 5, 4 gives 10
                // seconds; any other index leaves timingSeconds unchanged. The listener receives
                // the raw index, not the seconds.
                switch (seconds) {
                    case 1:
                        timingSeconds = 0;
                        break;
                    case 2:
                        timingSeconds = 3;
                        break;
                    case 3:
                        timingSeconds = 5;
                        break;
                    case 4:
                        timingSeconds = 10;
                        break;
                }

                if (feedbackListener != null) {
                    feedbackListener.onMoreSecondsSelected(seconds);
                }
            }

            @Override
            public void onLiquefactionChanged(boolean show) {
                // Covers the shared preview rect with a white mask while the effect is on, removes
                // it when off, and reports the switch to the controller.
                Rect rect = getPreviewRect();
                if (show) {
                    liquefactionMask.show(rect, R.mipmap.bkg_white);
                } else {
                    liquefactionMask.hide();
                }

                if (controller != null) {
                    controller.onFilterSwitched(show);
                }

                if (feedbackListener != null) {
                    feedbackListener.onMoreAnimating(show);
                }
            }

            @Override
            public void onMoreStateChanged(boolean on) {
                if (controller != null) {
                    controller.onMoreStateChanged(on);
                }

                if (feedbackListener != null) {
                    feedbackListener.onMoreToggled(on);
                }
            }

            @Override
            public void onMoreFocusChanged(boolean moreOpen) {
                // Cancels running animators and queued posts of both slide bar animations first so
                // show and hide never overlap; opening slides the bar in only when it is off its
                // layout left, closing hides it at once.
                moreOpened = moreOpen;
                slideBarHideAnim.cancelAnimations();
                removeCallbacks(slideBarHideAnim);
                slideBarShowAnim.cancelAnimations();
                removeCallbacks(slideBarShowAnim);
                if (moreOpened) {
                    if (slideBar.getX() != slideBar.getLeft()) {
                        post(slideBarShowAnim);
                    }
                } else {
                    post(slideBarHideAnim);
                }

                if (feedbackListener != null) {
                    feedbackListener.onMoreFocusChanged(moreOpen);
                }
            }

            @Override
            public void onTouchCaptureChanged(boolean on) {
                // Turning on shows the tip, subject to the shared-prefs count; turning off reposts
                // the hide task so the tip goes at once.
                touchCaptureOn = on;
                if (touchCaptureOn) {
                    showTip(R.string.touch_capture_tips);
                } else {
                    removeCallbacks(hideTipTextTask);
                    post(hideTipTextTask);
                }

                if (feedbackListener != null) {
                    feedbackListener.onTouchCaptureChanged(on);
                }
            }

            @Override
            public void onMoreClosed() {
                if (controller != null) {
                    controller.onMoreClosed();
                }

                if (feedbackListener != null) {
                    feedbackListener.onMorePanelHidden();
                }
            }

            @Override
            public void onCapturePanelChanged(boolean focus) {
                if (controller != null) {
                    controller.onCapturePanelChanged(focus);
                }

                if (feedbackListener != null) {
                    feedbackListener.onCapturePanelChanged(focus);
                }
            }

            @Override
            public void onHideRequested() {
                // Closes the more panel and brings the top panel back to its layout position.
                morePanel.hide();
                topPanelAnim.hide();
            }
        });

        morePanel.setOnCloseListener(new MorePanel.OnCloseListener() {
            @Override
            public void onClose() {
                morePanelAnim.hide();
            }
        });

        // Sliding cancels the pending auto-hide; on release it is re-armed for 1500 ms unless the
        // more panel is open, and progress goes to the controller.
        slideBar.setOnSlideChangeListener(new SlideBar.SimpleOnSlideChangeListener() {
            @Override
            public void onSlideStart() {
                removeCallbacks(slideBarHideAnim);
            }

            @Override
            public void onSlideChanged(int duration, float slideValue) {
                if (controller != null) {
                    controller.onSlideProgress(duration, slideValue);
                }
            }

            @Override
            public void onSlideEnd() {
                removeCallbacks(slideBarHideAnim);
                if (!moreOpened) {
                    postDelayed(slideBarHideAnim, 1500);
                }
            }
        });

        takePictureToggle.setOnToggleListener(new MediaToggle.ToggleListener() {
            @Override
            public void onCapture() {
                // Starts the countdown with the current delay unless one is already running, so
                // repeated capture events do not restart it.
                if (!timingView.isRunning()) {
                    timingView.start(timingSeconds, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onProgress(float progress) {
                // On these animations hide() returns views to their layout positions, so this
                // brings the bottom buttons and top panel back before notifying.
                bottomButtonsAnim.hide();
                topPanelAnim.hide();
                if (controller != null) {
                    controller.onToggleStarted();
                }
                if (feedbackListener != null) {
                    feedbackListener.onToggleProgress(progress);
                }
            }

            @Override
            public void onReset() {
                timingView.reset();
                bottomButtonsAnim.hide();
                topPanelAnim.hide();
            }

            @Override
            public void onPressed() {
                // Slides the top panel up when its y is at or below 0, drops the gallery and
                // filter buttons, and closes the more and filter panels before telling the
                // controller.
                if (topPanel.getY() >= 0) {
                    post(topPanelAnim);
                }
                post(bottomButtonsAnim);
                morePanel.hide();
                bottomPanelAnim.hide();

                if (controller != null) {
                    controller.onShutterPressed();
                }
            }

            @Override
            public void onDelayedCapture() {
                // Waits 20 ms before starting the countdown, with the same running check as
                // onCapture.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!timingView.isRunning()) {
                            timingView.start(timingSeconds, TimeUnit.SECONDS);
                        }
                    }
                }, 20);
            }
        });

        takePictureToggle.setOnToggleInterceptor(new MediaToggle.ToggleInterceptor() {
            @Override
            public boolean shouldIntercept() {
                // Vetoes the shutter only when an interceptor is set; inputLocked is consulted
                // only inside that condition.
                return actionInterceptor != null && (actionInterceptor.isInteractionBlocked()
                        || actionInterceptor.isMoreVisible()
                        || actionInterceptor.isSlideBusy()
                        || inputLocked);
            }
        });

        timingView.setOnTimeOutListener(new TimingView.OnTimeOutListener() {
            @Override
            public void onTimingStart() {
                // Clears the screen like onPressed, then expands the shutter for the countdown.
                if (topPanel.getY() >= 0) {
                    post(topPanelAnim);
                }
                post(bottomButtonsAnim);
                morePanel.hide();
                bottomPanelAnim.hide();
                takePictureToggle.expand();
            }

            @Override
            public void onTimeOut() {
                // Collapses the shutter and restores the bottom buttons; the top panel is restored
                // only when the more panel is off its layout top.
                takePictureToggle.collapse();
                bottomButtonsAnim.hide();
                if (morePanel.getY() != morePanel.getTop()) {
                    topPanelAnim.hide();
                }
                // The 100 ms white capture flash over the preview is shown only with a controller,
                // right after onPanelShown.
                if (controller != null) {
                    controller.onPanelShown();
                    captureMask.showWithDuration(getPreviewRect(), R.color.color_7D_FFFFFF, 100);
                }

                if (feedbackListener != null) {
                    feedbackListener.onTimingEnded();
                }
            }
        });

        filterPanel.setOnFilterSelectedListener(new ItemCallback() {
            @Override
            public void onStoreRequested(Object filter) {
                openFilterStore((CameraFilter) filter);
            }

            @Override
            public void onItemSelected(Object object) {
                applyFilter((CameraFilter) object);
            }

            // Updates the switcher captions only when the filter has resources, remembers the
            // filter for getPreviewConfig, then informs the controller.
            public void applyFilter(CameraFilter filter) {
                FilterResources resources = filter.getResources();
                if (resources != null) {
                    filterSwitcher.setTexts(resources.mName, resources.getFullname());
                }
                selectedFilter = filter;
                if (controller != null) {
                    controller.onFilterSelected(filter);
                }
            }

            // Reports a stats event, then opens the store detail page when the filter carries
            // goods, otherwise the general filter screen.
            public void openFilterStore(CameraFilter o) {
                StatsReporter.report(20092, 0L);
                Goods goods = o.getGoods();
                if (goods != null) {
                    IntentLauncher.startStoreDetailFull(context, goods, GoodsType.FILTER, false, false, true);
                } else {
                    IntentLauncher.startFilter(context);
                }
            }
        });

        filterPanel.setStatisticianListener(new FilterPanelListener() {
            @Override
            public void onSwitchStarted() {
                if (feedbackListener != null) {
                    feedbackListener.onFilterSwitchStarted();
                }
            }

            @Override
            public void onPanelOpened() {
                if (feedbackListener != null) {
                    feedbackListener.onFilterPanelOpened();
                }
            }

            @Override
            public void onListRefreshed() {
                if (feedbackListener != null) {
                    feedbackListener.onFilterListRefreshed();
                }
            }

            @Override
            public void onStoreClicked() {
                StatsReporter.report(20057);
            }
        });

        focusView.setOnTimeOutListener(new FocusView.OnTimeOutListener() {
            @Override
            public void onTimeOut() {
                // Re-enables handleTap once the focus indicator times out.
                focusBusy = false;
            }
        });

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Being clickable makes super.onTouchEvent consume accepted downs, so the rest of the
        // gesture, including ACTION_UP, is delivered here.
        this.setClickable(true);

        displayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On first layout only, parks the slide bar past the right edge, the more panel above the
        // top, and the filter panel below the bottom at zero alpha; these are the animations'
        // start positions.
        if (!layoutDone) {
            slideBar.setX(getWidth());
            morePanel.setY(-morePanel.getBottom());
            filterPanel.setY(getHeight());
            filterPanel.setAlpha(0);
            layoutDone = true;
            // Parsed as interceptor null, or not blocked and more hidden and no filter guide; when
            // it holds, a centre focus tap is scheduled after 300 ms.
            if (actionInterceptor == null || !actionInterceptor.isInteractionBlocked()
                    && !actionInterceptor.isMoreVisible() && filterGuide == null) {
                postDelayed(centerFocusTask, 300);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Lets the shutter see every key first; its result is ignored and normal handling still
        // follows.
        if (takePictureToggle != null) {
            takePictureToggle.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keep the parent from intercepting touch events.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // While the tips overlay is attached it receives every event exclusively, and while
        // loading is visible events are swallowed, so neither children nor onTouchEvent see them.
        if (tipsView != null && tipsView.getParent() != null) {
            return tipsView.dispatchTouchEvent(ev);
        }
        if (loadingView.getVisibility() == VISIBLE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is fed to the tracker so the velocity read at ACTION_UP covers the whole
        // gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        boolean ret;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                // Returning false on a down drops the rest of the gesture. With known margins,
                // e.g. topMargin 100 and height 800, only downs with y from 100 to 900 are kept.
                if ((previewLayoutParams == null || previewLayoutParams.topMargin == 0) && touchStartY < topPanel.getBottom()) {
                    return false;
                }

                if (previewLayoutParams != null && (touchStartY < previewLayoutParams.topMargin || touchStartY > previewLayoutParams.topMargin + previewLayoutParams.height)) {
                    return false;
                }

                touchStartX = ev.getX();
                touchStartTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(ev.getX(), ev.getY());
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        // Always ends in the superclass call, whose clickable handling decides the return value.
        ret = super.onTouchEvent(ev);
        return ret;
    }

    /**
     * A tap needs both offsets under touchSlop and under 500 ms; a fling needs a horizontal offset
     * of at least touchSlop, no more vertical than horizontal, and enough speed. Example: slop 16,
     * dx 200, dy 50 gives a ratio of 0.25, a fling if fast enough.
     */
    private void handleTouchUp(float touchX, float touchY) {
        float diffX = touchX - touchStartX;
        float diffY = touchY - touchStartY;
        if (Math.abs(diffX) < touchSlop) {
            //Click event.
            if (Math.abs(diffY) < touchSlop) {
                if (SystemClock.elapsedRealtime() - touchStartTime < 500) {
                    // Without touch capture the tap focuses and closes the more panel, restoring
                    // the top panel unless a countdown runs; with it, the tap only shows the focus
                    // ring and starts an unvetoed countdown.
                    if (!touchCaptureOn) {
                        handleTap(touchX, touchY);
                        morePanel.hide();
                        if (!timingView.isRunning()) {
                            topPanelAnim.hide();
                        }
                    } else {
                        focusView.show(getPreviewRect(), touchX, touchY);
                        if ((actionInterceptor == null || !actionInterceptor.isInteractionBlocked()
                                && !actionInterceptor.isMoreVisible()
                                && !actionInterceptor.isSlideBusy()
                                && !inputLocked) && !timingView.isRunning()) {
                            timingView.start(timingSeconds, TimeUnit.SECONDS);
                        }
                    }
                }
            }
        } else {
            // A ratio above 1 means a mostly vertical move; |diffX| is at least touchSlop here.
            if (inputLocked || Math.abs(diffY) / Math.abs(diffX) > 1) {
                return;
            }

            // Units of 1000 give pixels per second, clamped to the maximum fling speed.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float velocityX = velocityTracker.getXVelocity();
            if (Math.abs(velocityX) < minFlingVelocity) {
                return;
            }

            // Flings are consumed without effect while filters are not yet available.
            if (loadFilters()) {
                return;
            }

            // A rightward fling resets the filter panel elements and reports it hidden; a leftward
            // one clears the selection and reports it shown.
            if (diffX > 0) {
                filterPanel.resetElements();

                if (feedbackListener != null) {
                    feedbackListener.onFilterPanelShown(false);
                }
            } else {
                filterPanel.clearSelection();

                if (feedbackListener != null) {
                    feedbackListener.onFilterPanelShown(true);
                }
            }
        }
    }

    /**
     * Returns true while filters cannot be used: zip data still loading, or an empty repository.
     * The first non-empty list is pushed once; after that it returns false without asking the
     * repository.
     */
    private boolean loadFilters() {
        if (!filtersLoaded) {
            if (LocalZipPaths.isLoadingFilterData())
                return true;
            List<CameraFilter> filterList = FilterRepository.getFilters();
            if (filterList.isEmpty()) {
                return true;
            }
            filtersLoaded = true;
            filterPanel.setFiltersByResource(filterList, R.mipmap.filter_or);
        }
        return false;
    }

    /**
     * Rounds to nearest: at density 3, 10 dp gives 30.5 and casts to 30; at density 1.5, 5 dp
     * gives exactly 8.
     */
    private int dpToPx(float dp) {
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Simulates a tap at the preview centre using integer halves, e.g. top 100 and height 801 give
     * y = 100 + 400 = 500.
     */
    private Runnable centerFocusTask = new Runnable() {
        @Override
        public void run() {
            Rect rect = getPreviewRect();
            int top = rect.top;
            float y = top + rect.height() / 2;
            handleTap(getWidth() / 2, y);
        }
    };
    private boolean focusBusy;

    private void handleTap(float touchX, float touchY) {
        // focusBusy is set for a tap inside the preview and is cleared in the focus view's time-out
        // callback. Further taps are ignored until then.
        if (previewLayoutParams == null || focusBusy) {
            return;
        }
        // Only taps strictly between the preview's top and bottom count; the controller gets y
        // relative to the top margin, e.g. 450 with margin 150 gives 300.
        Rect rect = getPreviewRect();
        if (touchY > rect.top && touchY < rect.bottom) {
            focusBusy = true;
            showSlideBar();
            focusView.show(rect, touchX, touchY);
            if (controller != null) {
                controller.onTapAt(touchX, touchY - previewLayoutParams.topMargin);
            }
            if (feedbackListener != null) {
                feedbackListener.onCaptureTouched();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All buttons are inert until a controller is attached, including the shop button, which
        // does not use it.
        if (controller == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.preview_camera_home:
                this.controller.onHomeClicked();
                break;
            case R.id.preview_more:
                onMoreClick(v);
                break;
            case R.id.preview_camera_switcher:
                onCameraSwitchClick(v);
                break;
            case R.id.preview_gallery_btn:
                if (!inputLocked) {
                    controller.onGalleryOpened();
                    if (feedbackListener != null) {
                        feedbackListener.onGalleryClicked();
                    }
                }
                break;
            case R.id.preview_filter:
                onFilterClick(v);
                break;
            case R.id.to_shop:
                IntentLauncher.startFilter(v.getContext());
                // The slide-in transition and the shop feedback apply only when the view's context
                // is an Activity.
                if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).overridePendingTransition(R.anim.in_from_right, 0);
                    if (feedbackListener != null) {
                        feedbackListener.onShopClicked();
                    }
                }
                break;
        }
    }

    /**
     * Ignored while input is locked or a filter animation runs; otherwise toggles panelExpanded,
     * tells the more panel the inverted state, and calls the controller's onPanelHidden.
     */
    private void onCameraSwitchClick(View v) {
        if (inputLocked || (actionInterceptor != null && actionInterceptor.isFilterAnimating())) {
            return;
        }
        panelExpanded = !panelExpanded;

        morePanel.onCameraSwitched(!panelExpanded);

        controller.onPanelHidden();
        if (feedbackListener != null) {
            feedbackListener.onPanelExpandedChanged(panelExpanded);
        }
    }

    /**
     * Drops any pending show before reposting so it is not doubled; the top panel's run moves it
     * up off-screen alongside.
     */
    private void onMoreClick(View v) {
        removeCallbacks(morePanelAnim);
        post(morePanelAnim);
        post(topPanelAnim);

        if (feedbackListener != null) {
            feedbackListener.onMoreOpened();
        }
    }

    /**
     * Hides a mode tip if present and makes sure filters are loaded, then toggles: a bottom panel
     * below its layout top means the filter panel is open and gets closed, otherwise it opens.
     */
    private void onFilterClick(View v) {
        if (modeText != null) {
            removeCallbacks(hideTipAnimTask);
            post(hideTipAnimTask);
        }
        if (loadFilters()) {
            return;
        }
        if (bottomPanel.getTop() < bottomPanel.getY()) {
            bottomPanelAnim.hide();
        } else {
            removeCallbacks(bottomPanelAnim);
            post(bottomPanelAnim);
            if (feedbackListener != null) {
                feedbackListener.onFilterButtonClicked();
            }
        }
    }

    /**
     * Slides the bar in only when it sits right of its layout left, parked or leaving, after
     * dropping pending show and hide posts.
     */
    private void showSlideBar() {
        if (slideBar.getX() > slideBar.getLeft()) {
            removeCallbacks(slideBarHideAnim);
            removeCallbacks(slideBarShowAnim);
            post(slideBarShowAnim);
        }
    }

    private Rect getPreviewRect() {
        return previewRect;
    }

    public void setPreviewPanelController(PanelController controller) {
        this.controller = controller;
    }

    public void setOperationFeedback(FeedbackListener listener) {
        this.feedbackListener = listener;
    }

    public void setOnPreviewActionInterceptor(ActionInterceptor interceptor) {
        this.actionInterceptor = interceptor;
    }

    /**
     * Starts from the more panel's config and overrides the expanded flag and the selected filter.
     */
    public PreviewConfig getPreviewConfig() {
        return morePanel.getPreviewConfig()
                .toBuilder()
                .setPanelExpanded(panelExpanded)
                .setFilter(selectedFilter)
                .build();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels and unposts the slide bar, bottom panel and more panel animations; the top
        // panel, bottom button and tip animations are left as they are.
        super.onDetachedFromWindow();
        slideBarHideAnim.cancelAnimations();
        removeCallbacks(slideBarHideAnim);
        slideBarShowAnim.cancelAnimations();
        removeCallbacks(slideBarShowAnim);
        bottomPanelAnim.cancelAnimations();
        removeCallbacks(bottomPanelAnim);
        morePanelAnim.cancelAnimations();
        removeCallbacks(morePanelAnim);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each back release undoes one step in priority: close the filter guide, silently collapse
        // a running countdown, then close the earliest queued panel; otherwise the event takes the
        // normal path.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (filterGuide != null) {
                filterGuide.hide();
                return true;
            }

            if (timingView.isRunning()) {
                takePictureToggle.collapseSilently();
                return true;
            }

            if (pendingAnimations.size() > 0) {
                BaseAnim anim = pendingAnimations.poll();
                // The more panel closes through morePanel.hide so its own close logic runs, and
                // the top panel comes back with it.
                if (anim == morePanelAnim) {
                    morePanel.hide();
                    topPanelAnim.hide();
                } else {
                    anim.hide();
                }

                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Pushes a list directly without setting filtersLoaded, so loadFilters still queries the
     * repository on its first call.
     */
    public void setFilters(List<CameraFilter> list) {
        filterPanel.setFiltersByResource(list, R.mipmap.filter_or);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the timer delay and the touch capture, more-open and expanded flags persist; the
        // selected filter and panel positions do not.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.timingSeconds = timingSeconds;
        ss.touchCaptureOn = touchCaptureOn;
        ss.moreOpened = moreOpened;
        ss.panelExpanded = panelExpanded;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Casts unconditionally, so the state must be one produced by onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        timingSeconds = ss.timingSeconds;
        touchCaptureOn = ss.touchCaptureOn;
        moreOpened = ss.moreOpened;
        panelExpanded = ss.panelExpanded;
    }

    /**
     * Skipped once the shared-prefs count reaches 3; the tip sits 10 dp below the more panel,
     * centred, and hideTipTextTask removes it after 2 seconds and bumps the count.
     */
    public void showTip(int tips) {
        int status = SharedPrefs.getInt(getContext(), "key_touch_capture_status", 0);

        if (status >= 3) {
            return;
        }

        tipText = new TextView(getContext());
        tipText.setText(tips);
        tipText.setTextColor(Color.WHITE);

        tipText.setTextSize(14);
        tipText.setShadowLayer(2, 2, 2, getResources().getColor(R.color.transparent_twenty_percent));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dpToPx(10);
        params.addRule(RelativeLayout.BELOW, morePanel.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(tipText, params);

        postDelayed(hideTipTextTask, 2000);
    }

    /**
     * Implemented by the host to act on camera commands; every call comes from view listeners or
     * posted runnables on the UI thread.
     */
    public interface PanelController {
        void onHomeClicked();

        int getTimerSeconds();

        int getFilterMode();

        void onFilterSwitched(boolean entering);

        void onShutterPressed();

        void onToggleStarted();

        void onPanelShown();

        void onPanelHidden();

        void onTapAt(float touchX, float touchY);

        void onSlideProgress(int duration, float slideValue);

        void onMoreClosed();

        void onGalleryOpened();

        void onMoreStateChanged(boolean on);

        void onCapturePanelChanged(boolean focus);

        void onFilterSelected(CameraFilter filter);
    }

    /**
     * Observer of user actions; it returns nothing, so it cannot change the panel, and each call
     * site checks it for null.
     */
    public interface FeedbackListener {
        void onMoreOpened();

        void onMorePanelHidden();

        void onTouchCaptureChanged(boolean on);

        void onMoreSecondsSelected(int seconds);

        void onMoreToggled(boolean on);

        void onMoreFocusChanged(boolean focus);

        void onTimerSelected(int seconds);

        void onTimingSelected(int seconds);

        void onTimingEnded();

        void onFilterSwitchStarted();

        void onMoreAnimating(boolean entering);

        void onToggleProgress(float progress);

        void onFilterPanelShown(boolean shown);

        void onFilterPanelOpened();

        void onFilterListRefreshed();

        void onCaptureTouched();

        void onPanelExpandedChanged(boolean expanded);

        void onFilterButtonClicked();

        void onGalleryClicked();

        void onShopClicked();

        void onCapturePanelChanged(boolean focus);
    }


    /**
     * Queried before the shutter, touch-capture countdowns, the initial centre focus and camera
     * switches, to block them.
     */
    public interface ActionInterceptor {
        boolean isInteractionBlocked();

        boolean isSlideBusy();

        boolean isMoreVisible();

        boolean isFilterAnimating();
    }

    /**
     * Runnable so it can be posted, delayed and dropped with removeCallbacks. run builds the show
     * set once, refills the hide set on each run when one exists, and starts the show; hide()
     * plays only after a first run.
     */
    private abstract class BaseAnim implements Runnable {
        protected AnimatorSet showSet;
        protected AnimatorSet hideSet;

        protected abstract void buildShow(AnimatorSet set);

        protected boolean hasHideAnimation() {
            return false;
        }

        protected void buildHide(AnimatorSet set) {
        }

        public void cancelAnimations() {
            if (showSet != null && showSet.isRunning()) {
                showSet.cancel();
            }

            if (hideSet != null && hideSet.isRunning()) {
                hideSet.cancel();
            }
        }

        @Override
        public void run() {
            if (showSet == null) {
                showSet = new AnimatorSet();
                buildShow(showSet);
            }

            // buildHide runs on every run, so hide targets are re-read at each show.
            if (hasHideAnimation()) {
                if (hideSet == null) {
                    hideSet = new AnimatorSet();
                }
                buildHide(hideSet);
            }

            showSet.start();
        }

        void hide() {
            if (hasHideAnimation() && hideSet != null) {
                hideSet.start();
            }
        }
    }

    /**
     * Moves the bar to its layout left over 500 ms while fading in over 1000 ms, then arms the
     * 1500 ms auto-hide unless the more panel is open.
     */
    private class SlideBarShowAnim extends BaseAnim {
        @Override
        protected void buildShow(AnimatorSet set) {
            ObjectAnimator anim;
            anim = ObjectAnimator.ofFloat(slideBar, View.X, slideBar.getLeft());
            anim.setDuration(500);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(slideBar, View.ALPHA, 0, 1);
            alpha.setDuration(1000);
            set.play(alpha).with(anim);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeCallbacks(slideBarHideAnim);
                    if (!moreOpened) {
                        postDelayed(slideBarHideAnim, 1500);
                    }
                }
            });
        }
    }

    /**
     * Pushes the bar to x equal to the panel width, off the right edge, fading out in 250 ms; it
     * has no hide set, so it is only ever run.
     */
    private class SlideBarHideAnim extends BaseAnim {

        @Override
        protected void buildShow(AnimatorSet set) {
            ObjectAnimator anim;
            anim = ObjectAnimator.ofFloat(slideBar, View.X, getWidth());
            anim.setDuration(500);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(slideBar, View.ALPHA, 1, 0);
            alpha.setDuration(250);
            set.play(alpha).with(anim);
        }
    }

    /**
     * Opening the filter panel: shifts the bottom panel 30 dp down, scales the shutter to the
     * filter button width plus 8 dp, and raises the filter panel to overlap the bottom panel's top
     * by 50 dp; hide reverses all of it.
     */
    private class BottomPanelAnim extends BaseAnim {

        @Override
        protected boolean hasHideAnimation() {
            return true;
        }

        @Override
        protected void buildShow(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator anim = ObjectAnimator.ofFloat(bottomPanel, View.Y, bottomPanel.getTop() + dpToPx(30));
            float scale = (filterButton.getWidth() + dpToPx(8)) / takePictureToggle.getNormalWidth();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(takePictureToggle, View.SCALE_X, scale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(takePictureToggle, View.SCALE_Y, scale);

            ObjectAnimator filterPanelY = ObjectAnimator.ofFloat(filterPanel, View.Y, bottomPanel.getTop()
                    - filterPanel.getHeight() + dpToPx(50));
            ObjectAnimator filterPanelAlpha = ObjectAnimator.ofFloat(filterPanel, View.ALPHA, 0, 1);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Queued as the show starts, so the back key can close the panel even
                    // mid-animation.
                    pendingAnimations.offer(BottomPanelAnim.this);
                }
            });
            set.play(anim).with(filterPanelY).with(scaleX).with(filterPanelAlpha).with(scaleY);
        }

        @Override
        protected void buildHide(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator anim = ObjectAnimator.ofFloat(bottomPanel, View.Y, bottomPanel.getTop());
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(takePictureToggle, View.SCALE_X, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(takePictureToggle, View.SCALE_Y, 1);
            ObjectAnimator filterPanelY = ObjectAnimator.ofFloat(filterPanel, View.Y, getHeight());
            ObjectAnimator filterPanelAlpha = ObjectAnimator.ofFloat(filterPanel, View.ALPHA, 1, 0);
            set.play(anim).with(filterPanelY).with(scaleX).with(filterPanelAlpha).with(scaleY);
        }

        @Override
        void hide() {
            // Acts only while the bottom panel sits below its layout top, i.e. the filter panel is
            // open, and leaves the back queue first.
            if (bottomPanel.getTop() < bottomPanel.getY()) {
                pendingAnimations.remove(this);
                super.hide();
            }
        }
    }

    /**
     * Drops the more panel from its parked y to 0 in 150 ms, calling onShow and queuing itself at
     * start; hiding parks it above the top again in 100 ms.
     */
    private class MorePanelAnim extends BaseAnim {
        @Override
        protected boolean hasHideAnimation() {
            return true;
        }

        @Override
        protected void buildShow(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator anim = ObjectAnimator.ofFloat(morePanel, View.Y, 0);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    morePanel.onShow();
                    pendingAnimations.offer(MorePanelAnim.this);
                }
            });
            set.play(anim);
        }

        @Override
        protected void buildHide(AnimatorSet set) {
            set.setDuration(100);
            ObjectAnimator anim = ObjectAnimator.ofFloat(morePanel, View.Y, -morePanel.getBottom());
            set.play(anim);
        }

        @Override
        void hide() {
            // Only a fully open panel at y 0 is hidden; the touch-capture tip is removed with it.
            if (morePanel.getY() == 0) {
                post(hideTipTextTask);
                pendingAnimations.remove(this);
                super.hide();
            }
        }
    }


    /**
     * Inverted naming: run moves the top panel up off-screen, and hide brings it back to its
     * layout top.
     */
    public class TopPanelAnim extends BaseAnim {
        @Override
        protected void buildShow(AnimatorSet set) {
            set.setDuration(150);
            set.play(ObjectAnimator.ofFloat(topPanel, View.Y, -topPanel.getBottom()));
        }

        @Override
        protected boolean hasHideAnimation() {
            return true;
        }

        @Override
        protected void buildHide(AnimatorSet set) {
            set.setDuration(150);
            set.play(ObjectAnimator.ofFloat(topPanel, View.Y, topPanel.getTop()));
        }

        @Override
        void hide() {
            // Restores only when the panel sits above its layout top.
            if (topPanel.getY() < topPanel.getTop()) {
                super.hide();
            }
        }
    }

    /**
     * run sets the gallery and filter buttons' y to the bottom panel's bottom; hide returns them
     * to their own layout tops.
     */
    private class BottomButtonsAnim extends BaseAnim {
        @Override
        protected boolean hasHideAnimation() {
            return true;
        }

        @Override
        protected void buildShow(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator gallery = ObjectAnimator.ofFloat(galleryButton, View.Y, bottomPanel.getBottom());
            ObjectAnimator filter = ObjectAnimator.ofFloat(filterButton, View.Y, bottomPanel.getBottom());
            set.play(gallery).with(filter);
        }

        @Override
        protected void buildHide(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator gallery = ObjectAnimator.ofFloat(galleryButton, View.Y, galleryButton.getTop());
            ObjectAnimator filter = ObjectAnimator.ofFloat(filterButton, View.Y, filterButton.getTop());
            set.play(gallery).with(filter);
        }

        @Override
        void hide() {
            // Restores only when the gallery button sits below its layout top.
            if (galleryButton.getY() > galleryButton.getTop()) {
                super.hide();
            }
        }
    }

    /**
     * Pops modeText in from 30% scale while lifting it by a third of the bottom panel's height in
     * 100 ms; the hide end listener removes it and clears both modeText and tipAnim. All views
     * come through owner.
     */
    private class TipAnim extends BaseAnim {
        protected TipAnim() {
        }

        @Override
        protected void buildShow(AnimatorSet set) {
            set.playTogether(ObjectAnimator.ofFloat(owner.modeText, View.SCALE_X, 0.3f, 1),
                    ObjectAnimator.ofFloat(owner.modeText, View.SCALE_Y, 0.3f, 1),
                    ObjectAnimator.ofFloat(owner.modeText, View.TRANSLATION_Y, -owner.bottomPanel.getHeight() / 3));
            set.setDuration(100);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    owner.modeText.setVisibility(VISIBLE);
                }
            });
        }

        @Override
        protected boolean hasHideAnimation() {
            return true;
        }

        @Override
        protected void buildHide(AnimatorSet set) {
            set.playTogether(ObjectAnimator.ofFloat(owner.modeText, View.SCALE_X, 1f, 0.3f),
                    ObjectAnimator.ofFloat(owner.modeText, View.SCALE_Y, 1f, 0.3f),
                    ObjectAnimator.ofFloat(owner.modeText, View.TRANSLATION_Y, 0));
            set.setDuration(100);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (owner.modeText != null) {
                        owner.tipAnim = null;
                        owner.removeView(owner.modeText);
                        owner.modeText = null;
                    }
                }
            });
        }

        PreviewPanel owner;
    }

    /**
     * Parcel layout: superclass state, then timingSeconds as an int, then touchCaptureOn,
     * moreOpened and panelExpanded as one byte each; the reading constructor must keep this order.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return parseParcel(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return allocArray(size);
            }

            public SavedState parseParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] allocArray(int size) {
                return new SavedState[size];
            }
        };

        private int timingSeconds;
        private boolean touchCaptureOn;
        private boolean moreOpened;
        private boolean panelExpanded;

        public SavedState(Parcel source) {
            super(source);
            timingSeconds = source.readInt();
            // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
            touchCaptureOn = source.readByte() != 0;
            moreOpened = source.readByte() != 0;
            panelExpanded = source.readByte() != 0;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(timingSeconds);
            out.writeByte((byte) (touchCaptureOn ? 1 : 0));
            out.writeByte((byte) (moreOpened ? 1 : 0));
            out.writeByte((byte) (panelExpanded ? 1 : 0));
        }
    }
}
