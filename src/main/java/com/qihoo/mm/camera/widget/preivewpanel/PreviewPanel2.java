/*
 * Hosts the camera preview's overlay controls. It inflates the layout, wires up the capture
 * toggle, the self-timer, the photo/video switch and the beauty, sticker, filter and "more"
 * panels, and forwards user actions to a PreviewPanelController and an optional OperationFeedback.
 * A tap on the preview closes open panels, sets focus, or starts a touch capture, and a horizontal
 * fling steps through the filters. Panels slide through BaseAnimator runnables; the forward
 * animations of the four panels add themselves to pendingAnimations so that a tap or a Back press
 * can close them all in one sweep. The capturing flag set by lockPreview blocks most actions until
 * hideCapturedPictureDelayed or hideLoading clears it.
 */
package com.qihoo.mm.camera.widget.preivewpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.filterdata.CameraFilter;
import com.qihoo.mm.camera.filterdata.FilterResources;
import com.qihoo.mm.camera.filterdata.FilterTempDataManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.fu.callback.StickerPanelCallback;
import com.qihoo.mm.camera.ui.fu.view.DynamicStickerLayout;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo.mm.camera.widget.beautypanel.BeautyPanel;
import com.qihoo.mm.camera.widget.filterpanel.FilterPanel;
import com.qihoo.mm.camera.widget.filterpanel.FilterPanelListener;
import com.qihoo.mm.camera.widget.filterpanel.ItemCallback;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class PreviewPanel2 extends RelativeLayout implements View.OnClickListener {

    private FocusView focusView;
    private MorePanel2 morePanel;
    private BeautyPanel beautyPanel;
    private DynamicStickerLayout stickerPanel;
    private View bottomPanel;
    private View topPanel;
    private DisplayMetrics displayMetrics;
    private RoundPgImageView capturedPicture;
    private View loadingView;
    private View galleryButton;
    private TextView captureTip;
    private TipsView tipsView;
    /**
     * Set by showCapturedPicture; hideCapturedPictureDelayed measures from this moment so the
     * captured thumbnail stays up for at least one second.
     */
    private long captureStartTime;
    private TextView hintText;
    private FilterSwitcher2 filterSwitcher;
    private FilterPanel filterPanel;
    private View stickerButton;
    private View beautyButton;
    private View filterButton;
    private PreviewPanelController controller;
    private OperationFeedback feedback;
    private PreviewMask captureMask;
    private CameraFilter selectedFilter;
    private TimingView timingView;
    private FilterSwitchGuide filterSwitchGuide;
    /**
     * Self-timer delay in seconds, taken from the more panel's timing mode. Every photo press goes
     * through the timer with this delay, even when it is 0.
     */
    private int delaySeconds;
    /**
     * Flipped on each camera switch and starts true. Flash is enabled only while it is false. It
     * is saved and restored as bottomVisible.
     */
    private boolean panelExpanded = true;
    /**
     * Becomes true the first time ensureFiltersLoaded finds filter items; setFilters does not
     * touch it.
     */
    private boolean filtersLoaded = false;
    private BeautyPanelAnimator beautyAnimator = new BeautyPanelAnimator();
    private StickerPanelAnimator stickerAnimator = new StickerPanelAnimator();
    private FilterPanelAnimator filterAnimator = new FilterPanelAnimator();
    private MorePanelAnimator moreAnimator = new MorePanelAnimator();
    private ButtonsAnimator buttonsAnimator = new ButtonsAnimator();
    private TopPanelAnimator topPanelAnimator = new TopPanelAnimator();
    /**
     * Holds the open panels in the order their forward animation started. Each panel animator's
     * playReverse removes itself, and a tap or Back drains the whole queue.
     */
    private Queue<BaseAnimator> pendingAnimations = new LinkedList<>();
    /**
     * Area used for focus hit-testing and the capture flash. It starts as this view's first layout
     * bounds, then follows the surface view's layout when the surface's top or bottom changes.
     */
    private Rect previewRect = new Rect();
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private float minFlingVelocity;
    private float maxFlingVelocity;
    private PhotoAndVideoSwitchView photoVideoSwitch;
    private LayoutInflater layoutInflater;
    /**
     * When true, a short tap on the preview starts a timed capture instead of a focus request.
     */
    private boolean touchCaptureEnabled;
    private MediaToggle2 mediaToggle;
    private PreviewActionInterceptor interceptor;
    private ViewGroup.MarginLayoutParams surfaceMargins;
    /**
     * Set while a tap-focus is pending so further taps are ignored; cleared by the focus ring's
     * timeout or by onFocusDone.
     */
    private boolean focusBusy;
    private SurfaceView surfaceView;
    /**
     * Guards the one-time setup in onLayout.
     */
    private boolean layoutDone;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Mirrors the photo/video switch. In video mode a press does not start the self-timer and
     * swipes do not change filters.
     */
    private boolean videoMode = false;
    /**
     * Set by lockPreview and cleared by hideCapturedPictureDelayed or hideLoading. While set, the
     * gallery, camera switch, swipes, touch capture and (through the interceptor) the capture
     * toggle are blocked.
     */
    private boolean capturing;
    /**
     * True from onRecordStart until onRecordFinished. It keeps the photo/video switch hidden when
     * the controls reappear and makes resetAfterCapture request a pending stop.
     */
    private boolean recording = false;
    private ResultViewAnimator switchAnimator;
    /**
     * Normally true, so onStickerClosed closes the sticker panel. The delete callback clears it
     * before launching the sticker screen; the next onStickerClosed then leaves the panel open and
     * sets the flag back.
     */
    private boolean skipStickerReset = true;

    public PreviewPanel2(Context context) {
        this(context, null);
    }

    /**
     * All views are built in initViews. The controller, feedback and interceptor are attached
     * later, which is why the listeners null-check them.
     */
    public PreviewPanel2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates preview_panel2 into this layout and attaches every child listener. The listeners
     * read controller, feedback and interceptor when an event arrives, so those may be set after
     * construction.
     */
    private void initViews(final Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.preview_panel2, this);

        mediaToggle = (MediaToggle2) findViewById(R.id.preview_take_picture);
        // The toggle handles volume keys itself, fed through onKeyDown. It starts with recording
        // off, matching the initial photo mode of videoMode.
        mediaToggle.setHandleVolumeKey(true);
        mediaToggle.setRecordEnabled(false);
        focusView = (FocusView) findViewById(R.id.preview_focus);
        timingView = (TimingView) findViewById(R.id.preview_timing);
        stickerButton = findViewById(R.id.preview_sticker);
        beautyButton = findViewById(R.id.preview_beauty);
        filterButton = findViewById(R.id.preview_filter);
        galleryButton = findViewById(R.id.preview_gallery);
        bottomPanel = findViewById(R.id.bottom_panel);
        topPanel = findViewById(R.id.preview_top_panel);
        morePanel = (MorePanel2) findViewById(R.id.preview_more_panel);
        beautyPanel = (BeautyPanel) findViewById(R.id.preview_beauty_panel);
        stickerPanel = (DynamicStickerLayout) findViewById(R.id.preview_sticker_panel);
        filterPanel = (FilterPanel) findViewById(R.id.filter_panel);
        filterPanel.setStoreEnable(false);
        filterSwitcher = (FilterSwitcher2) findViewById(R.id.preview_filter_switcher);
        captureMask = (PreviewMask) findViewById(R.id.preview_capture_mask);
        capturedPicture = (RoundPgImageView) findViewById(R.id.preview_picture);
        loadingView = findViewById(R.id.preview_loading);
        findViewById(R.id.preview_camera_home).setOnClickListener(this);
        findViewById(R.id.preview_camera_switcher).setOnClickListener(this);
        findViewById(R.id.preview_more).setOnClickListener(this);
        findViewById(R.id.preview_gallery_btn).setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        beautyButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        photoVideoSwitch = (PhotoAndVideoSwitchView) findViewById(R.id.photo_video_switch);
        stickerPanel.setStickerPanelCallback(new StickerPanelCallback() {
            @Override
            public void onStickerCleared() {
                controller.onStickerCleared();
            }

            @Override
            public void onStickerSelected(DynStickerItem dynStickerItem) {
                controller.onStickerSelected(dynStickerItem);
            }

            @Override
            public void onDeleteClicked() {
                // Clearing the flag makes the next onStickerClosed skip closing the sticker panel
                // once.
                skipStickerReset = false;
                IntentLauncher.startStickers(context);
            }
        });
        // Each slider change goes straight to the controller. Without a controller the value only
        // stays in the beauty panel, from where getPreviewConfig later reads it.
        beautyPanel.setOnBeautyListener(new BeautyPanel.BeautyListener() {
            @Override
            public void onSmoothChanged(float progress) {
                if (controller != null) {
                    controller.setSmoothLevel(progress);
                }
            }

            @Override
            public void onBrightenChanged(float progress) {
                if (controller != null) {
                    controller.setWhiteningLevel(progress);
                }
            }

            @Override
            public void onRedFaceChanged(float progress) {
                if (controller != null) {
                    controller.setRuddyLevel(progress);
                }
            }

            @Override
            public void onFaceLiftChanged(float progress) {
                if (controller != null) {
                    controller.setThinFaceLevel(progress);
                }
            }

            @Override
            public void onEyeChanged(float progress) {
                if (controller != null) {
                    controller.setBigEyeLevel(progress);
                }
            }

            @Override
            public void onReset() {
                if (controller != null) {
                    controller.onBeautyReset();
                }
            }
        });
        morePanel.setOnMoreController(new MorePanel2.Panel2Controller() {
            @Override
            public int toggleFlash() {
                // Falls back to flash mode 1 when no controller is attached, and reports whichever
                // mode results to feedback.
                int flashMode = 1;
                if (controller != null) {
                    flashMode = controller.toggleFlash();
                }
                if (feedback != null) {
                    feedback.onFlashToggled(flashMode);
                }
                return flashMode;
            }

            @Override
            public void onTimingChanged(int mode) {
                // Maps timing modes to delays: 1 gives 0 s, 2 gives 3 s, 3 gives 5 s and 4 gives
                // 10 s. Any other mode keeps the previous delay but is still reported to feedback.
                switch (mode) {
                    case 1:
                        delaySeconds = 0;
                        break;
                    case 2:
                        delaySeconds = 3;
                        break;
                    case 3:
                        delaySeconds = 5;
                        break;
                    case 4:
                        delaySeconds = 10;
                        break;
                    default:
                        break;
                }
                if (feedback != null) {
                    feedback.onSelfTimerChanged(mode);
                }
            }

            @Override
            public void onTouchCaptureChanged(boolean enabled) {
                touchCaptureEnabled = enabled;
                // Enabling shows the tip, but only while its shown counter is below 3. Disabling
                // cancels the pending 2 s hide and hides a showing tip at once, which also adds
                // one to the counter.
                if (touchCaptureEnabled) {
                    showCaptureTip(R.string.touch_capture_tips);
                } else {
                    removeCallbacks(hideCaptureTipRunnable);
                    post(hideCaptureTipRunnable);
                }
                if (feedback != null) {
                    feedback.onTouchCaptureChanged(enabled);
                }
            }

            @Override
            public void onSettingClick() {
                if (controller != null) {
                    controller.onSettingClick();
                }
                if (feedback != null) {
                    feedback.onSettingClick();
                }
            }

            @Override
            public void onCloseClick() {
                // Closing the more panel also brings the top panel back into view.
                moreAnimator.playReverse();
                topPanelAnimator.playReverse();
            }

            @Override
            public int cycleFrame() {
                // Returns 2 when no controller is attached.
                return controller != null ? controller.changeFrameRatio() : 2;
            }
        });

        mediaToggle.setOnToggleListener(new MediaToggle2.ToggleListener() {
            @Override
            public void onStopped() {
                // Cancels the self-timer and restores the buttons and top panel that onTimerStart
                // moved away.
                timingView.reset();
                buttonsAnimator.playReverse();
                topPanelAnimator.playReverse();
            }

            @Override
            public void onPress() {
                // A photo press always goes through the self-timer, even with a 0 s delay; the
                // timer's onTimeOut is what triggers the capture. A press while the timer runs is
                // ignored.
                if (!timingView.isRunning() && !videoMode) {
                    timingView.start(delaySeconds, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onRecordStart() {
                recording = true;
                photoVideoSwitch.setVisibility(GONE);
                // Moves the top panel away only if it is still on screen (Y ≥ 0), pushes the
                // buttons down and closes every open panel before the controller starts recording.
                if (topPanel.getY() >= 0) {
                    post(topPanelAnimator);
                }
                post(buttonsAnimator);
                moreAnimator.playReverse();
                beautyAnimator.playReverse();
                stickerAnimator.playReverse();
                filterAnimator.playReverse();
                if (controller != null) {
                    controller.onRecordStart();
                }
            }

            @Override
            public void onRecordFinished(float progress) {
                // Clears the recording flag and restores the switch, buttons, top panel and more
                // panel before telling the controller to stop.
                recording = false;
                photoVideoSwitch.setVisibility(VISIBLE);
                buttonsAnimator.playReverse();
                topPanelAnimator.playReverse();
                moreAnimator.playReverse();
                if (controller != null) {
                    controller.onRecordStop();
                }
                if (feedback != null) {
                    feedback.onRecordStopped(progress);
                }
            }

            @Override
            public void onRecordCancel() {
                // Restarts the self-timer after 20 ms if it is not running, so the cancelled press
                // ends in a timed photo capture through onTimeOut.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!timingView.isRunning()) {
                            timingView.start(delaySeconds, TimeUnit.SECONDS);
                        }
                    }
                }, 20);
            }

            @Override
            public void onRecordStop() {
                // Restores the controls like onRecordFinished but leaves recording true and asks
                // the controller to resume rather than stop.
                photoVideoSwitch.setVisibility(VISIBLE);
                buttonsAnimator.playReverse();
                topPanelAnimator.playReverse();
                moreAnimator.playReverse();
                if (controller != null) {
                    controller.onRecordResume();
                }
            }
        });
        mediaToggle.setOnToggleInterceptor(new MediaToggle2.ToggleInterceptor() {
            @Override
            public boolean intercept() {
                // Blocks the toggle when any interceptor check fires or a capture is in progress.
                // With no interceptor attached nothing is blocked, not even while capturing.
                return interceptor != null &&
                        (interceptor.interceptWithoutPermission()
                                || interceptor.interceptBeforeCameraOpened()
                                || interceptor.interceptOnLowStorage() || capturing);
            }
        });
        photoVideoSwitch.setOnSwitchListener(new PhotoAndVideoSwitchView.SwitchListener() {
            @Override
            public void onPhotoSelected() {
                // Keeps videoMode and the toggle's record ability in step with the switch.
                videoMode = false;
                mediaToggle.setRecordEnabled(videoMode);
                StatsReporter.report(20156);
            }

            @Override
            public void onVideoSelected() {
                videoMode = true;
                mediaToggle.setRecordEnabled(videoMode);
                StatsReporter.report(20155);
            }
        });
        timingView.setOnTimeOutListener(new TimingView.OnTimeOutListener() {
            @Override
            public void onTimerStart() {
                // Clears the screen for the countdown: the top panel moves away if it is visible,
                // the buttons drop, all panels close and the toggle is reset.
                if (topPanel.getY() >= 0) {
                    post(topPanelAnimator);
                }
                post(buttonsAnimator);
                moreAnimator.playReverse();
                beautyAnimator.playReverse();
                stickerAnimator.playReverse();
                filterAnimator.playReverse();
                mediaToggle.reset();
            }

            @Override
            public void onTimeOut() {
                // Ends the press silently, restores the buttons, asks the controller to capture
                // and flashes a translucent white mask over previewRect for 100 ms. The mask
                // appears only when a controller exists.
                mediaToggle.stopSilently();
                buttonsAnimator.playReverse();
                // The top panel is restored only when the more panel's Y differs from its layout
                // top.
                if (morePanel.getY() != morePanel.getTop()) {
                    topPanelAnimator.playReverse();
                }
                if (controller != null) {
                    controller.onTimingCapture();
                    captureMask.showWithDuration(getPreviewRect(), R.color.color_7D_FFFFFF, 100);
                }
                if (feedback != null) {
                    feedback.onTimingCapture();
                }
            }
        });
        // onSelect opens the store or filter screen, and onBind applies the filter to the preview.
        filterPanel.setOnFilterSelectedListener(new ItemCallback<CameraFilter>() {
            @Override
            public void onSelect(CameraFilter f) {
                openFilterGoods(f);
            }

            @Override
            public void onBind(CameraFilter f) {
                applyFilter(f);
            }

            // Updates the switcher caption when the filter has resources, remembers the filter for
            // getPreviewConfig and forwards it to the controller.
            public void applyFilter(CameraFilter f) {
                FilterResources r = f.getResources();
                if (r != null) {
                    filterSwitcher.setTexts(r.mName, r.getFullname());
                }
                selectedFilter = f;
                if (controller != null) {
                    controller.onFilterSelected(f);
                }
            }

            // Opens the filter's store detail page when it has goods, otherwise the general filter
            // screen.
            public void openFilterGoods(CameraFilter f) {
                StatsReporter.report(20092, 0l);
                Goods store = f.getGoods();
                if (store != null) {
                    IntentLauncher.startStoreDetailFull(context, store, GoodsType.FILTER, false, false, true);
                } else {
                    IntentLauncher.startFilter(context);
                }
            }
        });
        filterPanel.setStatisticianListener(new FilterPanelListener() {
            @Override
            public void onSectionChanged() {
                if (feedback != null) {
                    feedback.onFilterSlide();
                }
            }

            @Override
            public void onRandomPick() {
                if (feedback != null) {
                    feedback.onFilterClick();
                }
            }

            @Override
            public void onElementScrollIdle() {
                if (feedback != null) {
                    feedback.onFilterListScroll();
                }
            }

            @Override
            public void onShopClick() {
                StatsReporter.report(20057);
            }

        });
        focusView.setOnTimeOutListener(new FocusView.OnTimeOutListener() {
            @Override
            public void onTimeOut() {
                // A timed-out focus ring frees tap-focus again.
                focusBusy = false;
            }
        });
        // Thresholds used by handleTouchUp: touchSlop separates taps from swipes, and the two
        // fling velocities clamp and gate filter swipes.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Clickable so onTouchEvent receives whole gestures. It is focusable in touch mode and
        // takes focus so that Back and volume keys reach dispatchKeyEvent and onKeyDown.
        setClickable(true);
        displayMetrics = getResources().getDisplayMetrics();
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!layoutDone) {
            previewRect.set(l, t, r, b);
            morePanel.setY(-morePanel.getBottom());
            beautyPanel.setY(getHeight());
            beautyPanel.setAlpha(0);
            stickerPanel.setY(getHeight());
            stickerPanel.setAlpha(0);
            filterPanel.setY(getHeight());
            filterPanel.setAlpha(0);
            layoutDone = true;
            // Auto-focuses the centre 300 ms later unless the interceptor reports missing
            // permission or an unopened camera, or, with an interceptor attached, the filter guide
            // is showing. With no interceptor it always focuses.
            if (interceptor == null
                    || !(interceptor.interceptWithoutPermission()
                    || interceptor.interceptBeforeCameraOpened() || filterSwitchGuide != null)) {
                postDelayed(focusCenterRunnable, 300);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean flag = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (tipsView != null && tipsView.getParent() != null) {
            event.setLocation(tipsView.getWidth() >> 1, tipsView.getHeight() >> 1);
            flag = tipsView.dispatchTouchEvent(event);
        } else {
            if (loadingView.getVisibility() != VISIBLE) {
                flag = super.dispatchTouchEvent(event);
            }
        }
        return flag;
    }

    /**
     * Only a surface that already has a parent is tracked. From then on previewRect follows the
     * surface's bounds whenever its top or bottom changes; a change of left or right alone leaves
     * the rect unchanged.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        if (this.surfaceView != null && this.surfaceView.getParent() != null) {
            surfaceMargins = (ViewGroup.MarginLayoutParams) this.surfaceView.getLayoutParams();
            this.surfaceView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (oldTop != top || oldBottom != bottom) {
                        previewRect.left = left;
                        previewRect.right = right;
                        previewRect.top = top;
                        previewRect.bottom = bottom;
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                if (downY < topPanel.getBottom()) {
                    return false;
                }
                downX = event.getX();
                downTime = SystemClock.elapsedRealtime();
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event.getX(), event.getY());
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void showFilterPreview(final Goods store) {
        // Alpha below 1 means the filter panel is closed or still fading. In that case the panel
        // is opened first and the selection waits 150 ms, the length of its open animation.
        // store.breviary serves as the filter name.
        if (ViewCompat.getAlpha(filterPanel) < 1) {
            toggleFilterPanel();
            filterPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterPanel.selectElementByName(store.breviary);
                }
            }, 150);
        } else {
            filterPanel.selectElementByName(store.breviary);
        }
    }

    public void toggleStickerPanel() {
        animateStickerPanel();
    }

    /**
     * Classifies the gesture from the down point. If both offsets are under touchSlop and the
     * gesture lasts under 500 ms, it is a tap; any larger horizontal offset makes it a swipe
     * candidate. A vertical move of touchSlop or more with a small horizontal offset does nothing.
     */
    private void handleTouchUp(float x, float y) {
        float distanceX = (x - downX);
        float distanceY = (y - downY);
        if (Math.abs(distanceX) < touchSlop) {
            if (Math.abs(distanceY) < touchSlop) {
                if ((SystemClock.elapsedRealtime() - downTime) < 500) {
                    if (!touchCaptureEnabled) {
                        // a tap on the preview closes every open panel before it focuses
                        if (pendingAnimations.size() > 0) {
                            // Reverses each queued animator until the queue is empty. The more
                            // panel also brings back the top panel, unless the self-timer is
                            // running and keeps it hidden.
                            BaseAnimator animator = pendingAnimations.poll();
                            do {
                                if (animator == moreAnimator) {
                                    moreAnimator.playReverse();
                                    if (!timingView.isRunning()) {
                                        topPanelAnimator.playReverse();
                                    }
                                } else {
                                    // Stat 20113 is reported once for each non-more panel closed
                                    // by the tap.
                                    StatsReporter.report(20113);
                                    animator.playReverse();
                                }
                                animator = pendingAnimations.poll();
                            } while (animator != null);
                        } else {
                            // With no panel open, the tap becomes a focus request.
                            handleTapFocus(x, y);
                        }
                    } else {
                        // In touch capture, the ring is shown at the tap without a focus request
                        // to the controller. In photo mode the self-timer then starts unless the
                        // same checks as the toggle interceptor block it.
                        focusView.show(getPreviewRect(), x, y);
                        if (!videoMode) {
                            if (interceptor == null
                                    || !(interceptor.interceptWithoutPermission()
                                    || interceptor.interceptBeforeCameraOpened() || interceptor.interceptOnLowStorage() || capturing)) {
                                if (!timingView.isRunning()) {
                                    timingView.start(delaySeconds, TimeUnit.SECONDS);
                                }
                            }
                        }

                    }
                }
            }
        } else {
            // Swipes are ignored while a capture is in progress.
            if (capturing) {
                return;
            }
            // A fling changes filters only in photo mode, once filter items exist, and only when
            // the swipe is at least as horizontal as vertical (|dy|/|dx| ≤ 1). Example: dx = -300
            // and dy = 120 give 0.4, so a fast enough leftward fling shows the next filter; dx =
            // 80 and dy = 200 give 2.5 and are ignored.
            if (!videoMode && !ensureFiltersLoaded() && !((Math.abs(distanceY) / Math.abs(distanceX)) > 1)) {
                // Velocity is in pixels per second, clamped to maxFlingVelocity. Only its
                // magnitude is checked against minFlingVelocity; the direction comes from the
                // total offset.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                if (Math.abs(velocityTracker.getXVelocity()) >= minFlingVelocity) {
                    // A rightward swipe shows the previous filter and reports false; a leftward
                    // swipe shows the next filter and reports true.
                    if (distanceX > 0) {
                        filterPanel.showPreviousFilter();
                        if (feedback != null) {
                            feedback.onFilterSwiped(false);
                        }
                    } else {
                        filterPanel.showNextFilter();
                        if (feedback != null) {
                            feedback.onFilterSwiped(true);
                        }
                    }
                }
            }

        }
    }

    /**
     * Ignores the tap while a previous focus is pending, or when y lies outside the open interval
     * between previewRect's top and bottom. Otherwise it marks focus busy, shows the ring and
     * forwards the raw view coordinates.
     */
    private void handleTapFocus(float x, float y) {
        if (!focusBusy) {
            Rect previewRect = getPreviewRect();
            if ((y > previewRect.top) && (y < previewRect.bottom)) {
                focusBusy = true;
                focusView.show(previewRect, x, y);
                if (controller != null) {
                    controller.onFocusTap(x, y);
                }
                if (feedback != null) {
                    feedback.onFocusTap();
                }
            }
        }
    }

    /**
     * Removes the touch-capture tip if one is present and stores one more showing in shared
     * preferences; showCaptureTip stops once that count reaches 3. Repeated posts count only once
     * per tip because captureTip is nulled.
     */
    private Runnable hideCaptureTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (captureTip != null) {
                removeView(captureTip);
                captureTip = null;
                int count = SharedPrefs.getInt(getContext(), "key_touch_capture_status", 0);
                SharedPrefs.putInt(getContext(), "key_touch_capture_status", count + 1);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // All clicks are ignored until a controller is attached.
        if (controller == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.preview_camera_home:
                // Home closes an open sticker panel before calling the controller.
                if (stickerAnimator != null && stickerAnimator.isPersistent()) {
                    stickerAnimator.playReverse();
                }
                controller.onHomeClick();
                break;
            case R.id.preview_camera_switcher:
                toggleBottomPanel(v);
                break;
            case R.id.preview_more:
                onMoreClicked(v);
                break;
            case R.id.preview_gallery_btn:
                if (capturing) {
                    break;
                }
                controller.onGalleryClick();
                if (feedback != null) {
                    feedback.onGalleryClick();
                }
                break;
            case R.id.preview_filter:
                // ClickGuard drops rapid repeat clicks for each button id.
                if (!ClickGuard.isFastClick(R.id.preview_filter)) {
                    toggleFilterPanel();
                }
                break;
            case R.id.preview_beauty:
                if (!ClickGuard.isFastClick(R.id.preview_beauty)) {
                    toggleBeautyPanel();
                }
                break;
            case R.id.preview_sticker:
                if (!ClickGuard.isFastClick(R.id.preview_sticker)) {
                    StatsReporter.report(20110);
                    animateStickerPanel();
                }
                break;
            case R.id.photo_switch:
                videoMode = false;
                mediaToggle.setRecordEnabled(videoMode);
                break;
            case R.id.video_switch:
                videoMode = true;
                mediaToggle.setRecordEnabled(videoMode);
            default:
                break;
        }
    }

    /**
     * Does nothing while capturing or when the interceptor reports the camera unavailable.
     * Otherwise it flips panelExpanded, enables flash only when the flag is now false, and asks
     * the controller to switch cameras. Example: from the initial true, the first switch sets
     * false and enables flash.
     */
    private void toggleBottomPanel(View view) {
        if (capturing || (interceptor != null && interceptor.interceptWhenCameraUnavailable())) {
            return;
        }
        panelExpanded = !panelExpanded;
        morePanel.setFlashEnabled(!panelExpanded);
        controller.onCameraSwitch();
        if (feedback != null) {
            feedback.onCameraSwitched(panelExpanded);
        }
    }

    private void onMoreClicked(View view) {
        // Drops a post of the more animator that has not run yet, so quick repeats do not queue
        // two runs. It then slides the more panel down and the top panel away.
        removeCallbacks(moreAnimator);
        post(moreAnimator);
        post(topPanelAnimator);
        if (feedback != null) {
            feedback.onMoreClick();
        }
    }

    /**
     * Any open beauty, sticker or filter panel lowers the bottom panel by 30 dp, so a Y greater
     * than its top means some panel is open. In that case only the beauty animator is reversed,
     * and it acts only if the beauty panel itself is shown. Otherwise the open animation is posted
     * once and feedback is told. A showing hint is hidden first.
     */
    private void toggleBeautyPanel() {
        StatsReporter.report(20095);
        if (hintText != null) {
            removeCallbacks(hideHintRunnable);
            post(hideHintRunnable);
        }
        if (bottomPanel.getTop() < bottomPanel.getY()) {
            beautyAnimator.playReverse();
        } else {
            removeCallbacks(beautyAnimator);
            post(beautyAnimator);
            if (feedback != null) {
                feedback.onPanelOpen();
            }
        }
    }

    /**
     * Makes the same open/close decision as toggleBeautyPanel, for the sticker panel.
     */
    private void animateStickerPanel() {
        if (hintText != null) {
            removeCallbacks(hideHintRunnable);
            post(hideHintRunnable);
        }
        if (bottomPanel.getTop() < bottomPanel.getY()) {
            stickerAnimator.playReverse();
        } else {
            removeCallbacks(stickerAnimator);
            post(stickerAnimator);
            if (feedback != null) {
                feedback.onPanelOpen();
            }
        }
    }

    /**
     * Makes the same open/close decision, but does nothing while ensureFiltersLoaded reports that
     * no filter items exist.
     */
    private void toggleFilterPanel() {
        if (hintText != null) {
            removeCallbacks(hideHintRunnable);
            post(hideHintRunnable);
        }
        if (ensureFiltersLoaded()) {
            return;
        }
        if (bottomPanel.getTop() < bottomPanel.getY()) {
            filterAnimator.playReverse();
        } else {
            removeCallbacks(filterAnimator);
            post(filterAnimator);
            if (feedback != null) {
                feedback.onPanelOpen();
            }
        }
    }

    /**
     * Shrinks the hint away; its reverse animation removes hintText when it ends.
     */
    private Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (switchAnimator != null) {
                switchAnimator.playReverse();
            }
        }
    };

    /**
     * Starts from the more panel's config and adds panelExpanded, the last bound filter (null
     * before any) and the five beauty levels read from the beauty panel.
     */
    public PreviewConfig getPreviewConfig() {
        PreviewConfig config = beautyPanel.getPreviewConfig();
        return morePanel.getPreviewConfig().toBuilder()
                .setPanelExpanded(panelExpanded).setFilter(selectedFilter)
                .setSmoothLevel(config.getSmoothLevel()).setWhiteningLevel(config.getWhiteningLevel())
                .setRuddyLevel(config.getRuddyLevel()).setThinFaceLevel(config.getThinFaceLevel())
                .setBigEyeLevel(config.getBigEyeLevel()).build();
    }

    /**
     * Returns the live rect, not a copy, so any change a caller makes moves the focus and flash
     * bounds.
     */
    private Rect getPreviewRect() {
        return previewRect;
    }

    /**
     * May be set at any time; every use of controller null-checks it or returns early.
     */
    public void setPreviewPanelController(PreviewPanelController controller) {
        this.controller = controller;
    }

    public void setOperationFeedback(OperationFeedback feedback) {
        this.feedback = feedback;
    }

    public void setOnPreviewActionInterceptor(PreviewActionInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        beautyAnimator.cancelAnimations();
        removeCallbacks(beautyAnimator);
        stickerAnimator.cancelAnimations();
        removeCallbacks(stickerAnimator);
        filterAnimator.cancelAnimations();
        removeCallbacks(filterAnimator);
        moreAnimator.cancelAnimations();
        removeCallbacks(moreAnimator);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (loadingView.getVisibility() == VISIBLE) {
                return true;
            }
            if (filterSwitchGuide != null) {
                filterSwitchGuide.hide();
                return true;
            }
            if (timingView.isRunning()) {
                mediaToggle.stop();
                return true;
            }
            if (pendingAnimations.size() > 0) {
                BaseAnimator animator = pendingAnimations.poll();
                do {
                    if (animator == moreAnimator) {
                        moreAnimator.playReverse();
                        topPanelAnimator.playReverse();
                    } else {
                        animator.playReverse();
                    }
                    animator = pendingAnimations.poll();
                } while (animator != null);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shared by the three bottom panels. Buttons are hidden and disabled after the open animation
     * ends and shown again as soon as closing starts.
     */
    private abstract class ControlsVisibilityAnimator extends BaseAnimator {

        protected void hideControls() {
            stickerButton.setVisibility(INVISIBLE);
            stickerButton.setEnabled(false);
            galleryButton.setVisibility(INVISIBLE);
            galleryButton.setEnabled(false);
            beautyButton.setVisibility(INVISIBLE);
            beautyButton.setEnabled(false);
            filterButton.setVisibility(INVISIBLE);
            filterButton.setEnabled(false);
            photoVideoSwitch.setVisibility(INVISIBLE);
            photoVideoSwitch.setEnabled(false);
        }

        protected void showControls() {
            stickerButton.setVisibility(VISIBLE);
            stickerButton.setEnabled(true);
            galleryButton.setVisibility(VISIBLE);
            galleryButton.setEnabled(true);
            beautyButton.setVisibility(VISIBLE);
            beautyButton.setEnabled(true);
            filterButton.setVisibility(VISIBLE);
            filterButton.setEnabled(true);
            // The photo/video switch stays hidden while recording.
            if (!recording) {
                photoVideoSwitch.setVisibility(VISIBLE);
                photoVideoSwitch.setEnabled(true);
            }
        }
    }

    /**
     * Grows hintText from 30% to full size while lifting it by a third of the bottom panel's
     * height, all in 100 ms. The reverse shrinks it back in place, then removes it and clears
     * hintText and switchAnimator. Example: a 300 px bottom panel gives translationY -100.
     */
    private class ResultViewAnimator extends BaseAnimator {
        @Override
        protected void buildForward(AnimatorSet set) {
            set.playTogether(ObjectAnimator.ofFloat(hintText, SCALE_X, 0.3f, 1.0f),
                    ObjectAnimator.ofFloat(hintText, SCALE_Y, 0.3f, 1.0f),
                    ObjectAnimator.ofFloat(hintText, TRANSLATION_Y, -bottomPanel.getHeight() / 3));
            set.setDuration(100);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hintText.setVisibility(VISIBLE);
                }
            });
        }

        @Override
        protected boolean isPersistent() {
            return true;
        }

        @Override
        protected void buildReverse(AnimatorSet set) {
            set.playTogether(ObjectAnimator.ofFloat(hintText, SCALE_X, 1.0f, 0.3f),
                    ObjectAnimator.ofFloat(hintText, SCALE_Y, 1.0f, 0.3f),
                    ObjectAnimator.ofFloat(hintText, TRANSLATION_Y, 0));
            set.setDuration(100);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (hintText != null) {
                        switchAnimator = null;
                        removeView(hintText);
                        hintText = null;
                    }
                }
            });
        }
    }

    /**
     * Slides the more panel to Y = 0 in 150 ms and back above the screen in 100 ms; starting the
     * forward animation adds it to pendingAnimations.
     */
    private class MorePanelAnimator extends BaseAnimator {
        @Override
        protected void buildForward(AnimatorSet animatorSet) {
            animatorSet.setDuration(150);
            final ObjectAnimator morePanelAni = ObjectAnimator.ofFloat(morePanel, Y, 0);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pendingAnimations.offer(MorePanelAnimator.this);
                }
            });
            animatorSet.play(morePanelAni);
        }

        @Override
        protected void buildReverse(AnimatorSet animatorSet) {
            animatorSet.setDuration(100);
            animatorSet.play(ObjectAnimator.ofFloat(morePanel, Y, -morePanel.getBottom()));
        }

        @Override
        protected boolean isPersistent() {
            return true;
        }

        @Override
        void playReverse() {
            if (morePanel.getY() == 0) {
                post(hideCaptureTipRunnable);
                pendingAnimations.remove(this);
                super.playReverse();
            }
        }
    }

    /**
     * Moves the top panel above the screen (Y = -bottom) and back to its layout top. It is never
     * queued, so every closer calls it explicitly, and its reverse runs only while the panel sits
     * above that top.
     */
    public class TopPanelAnimator extends BaseAnimator {

        @Override
        protected void buildForward(AnimatorSet forwardSet) {
            forwardSet.setDuration(150);
            ObjectAnimator topPanelAni = ObjectAnimator.ofFloat(topPanel, Y, -topPanel.getBottom());
            forwardSet.play(topPanelAni);
        }

        @Override
        protected void buildReverse(AnimatorSet reverseSet) {
            reverseSet.setDuration(150);
            ObjectAnimator topPanelAni = ObjectAnimator.ofFloat(topPanel, Y, topPanel.getTop());
            reverseSet.play(topPanelAni);
        }

        @Override
        protected boolean isPersistent() {
            return true;
        }

        @Override
        void playReverse() {
            if (topPanel.getY() < topPanel.getTop()) {
                super.playReverse();
            }
        }
    }

    /**
     * Drops the gallery, sticker, beauty and filter buttons to the bottom panel's bottom edge and
     * returns them to their layout tops. The reverse runs only when the gallery button is below
     * its top.
     */
    private class ButtonsAnimator extends BaseAnimator {
        @Override
        protected void buildForward(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator galleryAni = ObjectAnimator.ofFloat(galleryButton, Y, bottomPanel.getBottom());
            ObjectAnimator stickerAni = ObjectAnimator.ofFloat(stickerButton, Y, bottomPanel.getBottom());
            ObjectAnimator beautyAni = ObjectAnimator.ofFloat(beautyButton, Y, bottomPanel.getBottom());
            ObjectAnimator filterAni = ObjectAnimator.ofFloat(filterButton, Y, bottomPanel.getBottom());
            set.play(galleryAni).with(stickerAni).with(filterAni).with(beautyAni);
        }

        @Override
        protected void buildReverse(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator galleryAni = ObjectAnimator.ofFloat(galleryButton, Y, galleryButton.getTop());
            ObjectAnimator stickerAni = ObjectAnimator.ofFloat(stickerButton, Y, stickerButton.getTop());
            ObjectAnimator beautyAni = ObjectAnimator.ofFloat(beautyButton, Y, beautyButton.getTop());
            ObjectAnimator filterAni = ObjectAnimator.ofFloat(filterButton, Y, filterButton.getTop());

            set.play(galleryAni).with(stickerAni).with(filterAni).with(beautyAni);
        }

        @Override
        protected boolean isPersistent() {
            return true;
        }

        @Override
        void playReverse() {
            if (galleryButton.getY() > galleryButton.getTop()) {
                super.playReverse();
            }
        }
    }

    /**
     * Opening lowers the bottom panel by 30 dp, shrinks the capture toggle toward the sticker
     * button's width plus 8 dp, and raises the beauty panel flush with this view's bottom while
     * fading it in. Closing returns everything to layout positions and scale 1. Example at density
     * 3: the bottom panel drops 90 px, and a 400 px panel in a 2000 px view stops at Y 1600.
     */
    private class BeautyPanelAnimator extends ControlsVisibilityAnimator {
        @Override
        protected void buildForward(AnimatorSet set) {
            set.setDuration(150);

            ObjectAnimator bottomPanelAni = ObjectAnimator.ofFloat(bottomPanel, Y,
                    bottomPanel.getTop() + dpToPx(30));
            // The scale is the target width divided by the toggle's normal width, applied on both
            // axes.
            float scaleY = (stickerButton.getWidth() + dpToPx(8)) / mediaToggle.getNormalWidth();
            ObjectAnimator toggleAni = ObjectAnimator.ofFloat(mediaToggle, SCALE_X, scaleY);
            ObjectAnimator toggleAni2 = ObjectAnimator.ofFloat(mediaToggle, SCALE_Y, scaleY);
            ObjectAnimator beautyPanelAni = ObjectAnimator.ofFloat(beautyPanel, Y,
                    getHeight() - beautyPanel.getHeight());
            ObjectAnimator beautyPanelAni2 = ObjectAnimator.ofFloat(beautyPanel, ALPHA, 0, 1);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pendingAnimations.offer(BeautyPanelAnimator.this);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideControls();
                }
            });

            set.play(bottomPanelAni).with(beautyPanelAni).with(toggleAni).with(beautyPanelAni2).with(toggleAni2);
        }

        @Override
        protected void buildReverse(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator bottomPanelAni = ObjectAnimator.ofFloat(bottomPanel, Y, bottomPanel.getTop());
            ObjectAnimator toggleAni = ObjectAnimator.ofFloat(mediaToggle, SCALE_X, 1);
            ObjectAnimator toggleAni2 = ObjectAnimator.ofFloat(mediaToggle, SCALE_Y, 1);
            ObjectAnimator beautyPanelAni = ObjectAnimator.ofFloat(beautyPanel, Y, getHeight());
            ObjectAnimator beautyPanelAni2 = ObjectAnimator.ofFloat(beautyPanel, ALPHA, 1, 0);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    showControls();
                }
            });
            set.play(bottomPanelAni).with(beautyPanelAni).with(toggleAni).with(beautyPanelAni2).with(toggleAni2);
        }

        @Override
        protected boolean isPersistent() {
            return true;
        }

        @Override
        void playReverse() {
            // Acts only while the panel is above the bottom (Y < height), and leaves the queue
            // before reversing.
            if (beautyPanel.getY() < getHeight()) {
                pendingAnimations.remove(this);
                super.playReverse();
            }
        }
    }

    /**
     * Works like the beauty animator, but the filter panel overlaps the bottom panel's top by 50
     * dp. Example at density 3: a bottom-panel top of 1600 and a panel height of 400 give Y = 1600
     * - 400 + 150 = 1350.
     */
    private class FilterPanelAnimator extends ControlsVisibilityAnimator {

        @Override
        protected void buildForward(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator bottomPanelAni = ObjectAnimator.ofFloat(bottomPanel, Y,
                    bottomPanel.getTop() + dpToPx(30));

            float scaleY = (filterButton.getWidth() + dpToPx(8)) / mediaToggle.getNormalWidth();
            ObjectAnimator toggleAni = ObjectAnimator.ofFloat(mediaToggle, SCALE_X, scaleY);
            ObjectAnimator toggleAni2 = ObjectAnimator.ofFloat(mediaToggle, SCALE_Y, scaleY);

            ObjectAnimator beautyPanelAni = ObjectAnimator.ofFloat(filterPanel, Y,
                    bottomPanel.getTop() - filterPanel.getHeight() + dpToPx(50));
            ObjectAnimator beautyPanelAni2 = ObjectAnimator.ofFloat(filterPanel, ALPHA, 0, 1);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pendingAnimations.offer(FilterPanelAnimator.this);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideControls();
                }
            });
            set.play(bottomPanelAni).with(beautyPanelAni).with(toggleAni).with(beautyPanelAni2).with(toggleAni2);
        }

        @Override
        protected void buildReverse(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator bottomPanelAni = ObjectAnimator.ofFloat(bottomPanel, Y, bottomPanel.getTop());
            ObjectAnimator toggleAni = ObjectAnimator.ofFloat(mediaToggle, SCALE_X, 1);
            ObjectAnimator toggleAni2 = ObjectAnimator.ofFloat(mediaToggle, SCALE_Y, 1);
            ObjectAnimator beautyPanelAni = ObjectAnimator.ofFloat(filterPanel, Y, getHeight());
            ObjectAnimator beautyPanelAni2 = ObjectAnimator.ofFloat(filterPanel, ALPHA, 1, 0);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    showControls();
                }
            });

            set.play(bottomPanelAni).with(beautyPanelAni).with(toggleAni).with(beautyPanelAni2).with(toggleAni2);
        }

        @Override
        protected boolean isPersistent() {
            return true;
        }

        @Override
        void playReverse() {
            if (filterPanel.getY() < getHeight()) {
                pendingAnimations.remove(this);
                super.playReverse();
            }
        }
    }

    /**
     * Works like the beauty animator, but the sticker panel stops about 240 dp above this view's
     * bottom, and its stickers are shown when the animation starts. Example at density 3: a 2000
     * px view puts it near Y 2000 - 720 = 1280.
     */
    private class StickerPanelAnimator extends ControlsVisibilityAnimator {

        @Override
        protected void buildForward(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator bottomPanelAni = ObjectAnimator.ofFloat(bottomPanel, Y,
                    bottomPanel.getTop() + dpToPx(30));

            float scaleY = (stickerButton.getWidth() + dpToPx(8)) / mediaToggle.getNormalWidth();
            ObjectAnimator toggleAni = ObjectAnimator.ofFloat(mediaToggle, SCALE_X, scaleY);
            ObjectAnimator toggleAni2 = ObjectAnimator.ofFloat(mediaToggle, SCALE_Y, scaleY);

            ObjectAnimator beautyPanelAni = ObjectAnimator.ofFloat(stickerPanel, Y,
                    getHeight() - ScreenUtil.dpToPx(AppContextHolder.getContext(), 240));
            ObjectAnimator beautyPanelAni2 = ObjectAnimator.ofFloat(stickerPanel, ALPHA, 0, 1);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    pendingAnimations.offer(StickerPanelAnimator.this);
                    if (stickerPanel != null)
                        stickerPanel.showStickers();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideControls();
                }
            });
            set.play(bottomPanelAni).with(beautyPanelAni).with(toggleAni).with(beautyPanelAni2).with(toggleAni2);
        }

        @Override
        protected void buildReverse(AnimatorSet set) {
            set.setDuration(150);
            ObjectAnimator bottomPanelAni = ObjectAnimator.ofFloat(bottomPanel, Y, bottomPanel.getTop());
            ObjectAnimator toggleAni = ObjectAnimator.ofFloat(mediaToggle, SCALE_X, 1);
            ObjectAnimator toggleAni2 = ObjectAnimator.ofFloat(mediaToggle, SCALE_Y, 1);
            ObjectAnimator beautyPanelAni = ObjectAnimator.ofFloat(stickerPanel, Y, getHeight());
            ObjectAnimator beautyPanelAni2 = ObjectAnimator.ofFloat(stickerPanel, ALPHA, 1, 0);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    showControls();
                }
            });

            set.play(bottomPanelAni).with(beautyPanelAni).with(toggleAni).with(beautyPanelAni2).with(toggleAni2);
        }

        @Override
        protected boolean isPersistent() {
            return true;
        }

        @Override
        void playReverse() {
            if (stickerPanel.getY() < getHeight()) {
                pendingAnimations.remove(this);
                super.playReverse();
            }
        }
    }

    /**
     * A Runnable so it can be posted. run builds the forward set only once, so its target
     * positions are read at the first run and then kept; a persistent animator's reverse set is
     * built again on every run. playReverse does nothing until run has executed once, because
     * reverseSet is still null.
     */
    private abstract class BaseAnimator implements Runnable {
        protected AnimatorSet forwardSet;
        protected AnimatorSet reverseSet;

        protected abstract void buildForward(AnimatorSet forwardSet);

        protected void buildReverse(AnimatorSet reverseSet) {

        }

        protected boolean isPersistent() {
            return false;
        }

        /**
         * Stops whichever direction is running; a set never built is skipped.
         */
        public void cancelAnimations() {
            if (forwardSet != null && forwardSet.isRunning()) {
                forwardSet.cancel();
            }
            if (reverseSet != null && reverseSet.isRunning()) {
                reverseSet.cancel();
            }
        }

        @Override
        public void run() {
            if (forwardSet == null) {
                forwardSet = new AnimatorSet();
                buildForward(forwardSet);
            }
            if (isPersistent()) {
                if (reverseSet == null) {
                    reverseSet = new AnimatorSet();
                }
                buildReverse(reverseSet);
            }
            forwardSet.start();
        }

        void playReverse() {
            if (isPersistent() && reverseSet != null) {
                reverseSet.start();
            }
        }
    }

    /**
     * Returns true while no filter items exist, meaning callers must stop. On the first non-empty
     * list from FilterTempDataManager it fills the panel, and afterwards it returns false without
     * checking again.
     */
    private boolean ensureFiltersLoaded() {
        if (!filtersLoaded) {
            List<CameraFilter> f = FilterTempDataManager.getFilterItems();
            if (f.isEmpty()) {
                return true;
            } else {
                filtersLoaded = true;
                filterPanel.setFiltersByResource(f, R.mipmap.nature);
            }
        }
        return false;
    }

    /**
     * Replaces the panel's filters directly. filtersLoaded is left as it is, so if it is still
     * false the next ensureFiltersLoaded loads the FilterTempDataManager list over these.
     */
    public void setFilters(List<CameraFilter> filters) {
        filterPanel.setFiltersByResource(filters, R.mipmap.nature);
    }

    public void filterByName(String name) {
        // Selects by name only once filter items are available.
        if (!ensureFiltersLoaded()) {
            filterPanel.selectElementByName(name);
        }
    }

    /**
     * Marks a capture in progress; see capturing for what this blocks and what clears it.
     */
    public void lockPreview() {
        capturing = true;
    }

    public void showCapturedPicture(final Bitmap bitmap) {
        // The timestamp is taken at once on the calling thread, while the bitmap is shown later on
        // the UI thread through post.
        captureStartTime = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                capturedPicture.setVisibility(VISIBLE);
                capturedPicture.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Keeps the captured thumbnail up for at least 1000 ms from showCapturedPicture. Example:
     * called 300 ms after it, the hide runs 700 ms later; called after 1500 ms, it runs with delay
     * 0. The hide also ends capturing and hides the focus ring.
     */
    public void hideCapturedPictureDelayed() {
        long elapsedTime = SystemClock.elapsedRealtime() - captureStartTime;
        long durationRemaining = Math.max(0, 1000 - elapsedTime);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                capturing = false;
                focusView.hide();
                capturedPicture.setVisibility(GONE);
            }
        }, durationRemaining);
    }

    /**
     * Posted so it can be called from any thread. While the loading view is visible, touches and
     * Back are swallowed.
     */
    public void showLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Besides hiding the loading view, this ends capturing and hides the focus ring.
     */
    public void hideLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                capturing = false;
                focusView.hide();
                loadingView.setVisibility(GONE);
            }
        });
    }

    public void setFrameMode(int frameMode) {
        // The frame mode goes to the more panel and is then reported to feedback.
        morePanel.setFrameModel(frameMode);
        if (feedback != null) {
            feedback.onFrameModeChanged(frameMode);
        }
    }

    /**
     * The ring stays up only for a forced focus that failed (force true, result false). focusBusy
     * is cleared in every case so the next tap can focus.
     */
    public void onFocusDone(boolean force, boolean result) {
        if (!force || result) {
            focusView.hide();
        }
        focusBusy = false;
    }

    /**
     * Stops a running self-timer through the toggle. During recording it only asks the toggle for
     * a pending stop, then hides the captured thumbnail.
     */
    public void resetAfterCapture() {
        if (timingView.isRunning()) {
            mediaToggle.stop();
        }
        if (recording) {
            mediaToggle.setPendingStop(true);
        }
        capturedPicture.setVisibility(GONE);
    }

    public void resetFilterPanel() {
        refreshFilterPanel();
    }

    public void refreshFilterPanel() {
        // Reloads the filter panel's items; resetFilterPanel calls the same thing.
        filterPanel.reload();
    }

    /**
     * Resets the flash in every case. The sticker panel is closed unless the delete callback asked
     * to skip it once, in which case the skip flag is set back to true.
     */
    public void onStickerClosed() {
        morePanel.resetFlash();
        if (skipStickerReset) {
            if (stickerAnimator != null && stickerAnimator.isPersistent()) {
                stickerAnimator.playReverse();
            }
        } else {
            skipStickerReset = true;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.frameMode = delaySeconds;
        ss.touchCapture = touchCaptureEnabled;
        ss.bottomVisible = panelExpanded;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        delaySeconds = ss.frameMode;
        touchCaptureEnabled = ss.touchCapture;
        panelExpanded = ss.bottomVisible;
    }

    /**
     * Shows the full-screen guide only while none exists, removing any camera tip first. On finish
     * the guide is removed, the shown flag is stored in preferences and the centre is focused;
     * onLayout skips that focus while the guide is present and an interceptor is attached.
     */
    public void showFilterSwitchGuide() {
        if (filterSwitchGuide == null) {
            filterSwitchGuide = new FilterSwitchGuide(getContext());
            filterSwitchGuide.setOnGuideFinishListener(new FilterSwitchGuide.OnGuideFinishListener() {
                @Override
                public void onFinish() {
                    removeView(filterSwitchGuide);
                    filterSwitchGuide = null;
                    SharedPrefs.putBoolean(getContext(), "key_filter_switch_guide_status", true);
                    post(focusCenterRunnable);
                }
            });
            post(hideTipsRunnable);
            addView(filterSwitchGuide, new LayoutParams(-1, -1));
        }
    }

    /**
     * Adds a tip above the bottom panel that overlaps it by 20 dp. While it is attached,
     * dispatchTouchEvent routes all touches to it, so a tap anywhere removes it and opens the
     * feedback list.
     */
    public void showCameraUnableTips(int scene) {
        tipsView = new TipsView(getContext());
        tipsView.setTips(R.string.camera_unable_tips, scene);
        LayoutParams lp = new LayoutParams(-1, -2);
        lp.bottomMargin = -dpToPx(20);
        lp.addRule(ABOVE, bottomPanel.getId());
        addView(tipsView, lp);
        tipsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                post(hideTipsRunnable);
                IntentLauncher.startFeedbackListDefault(getContext());
            }
        });
    }

    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (tipsView != null) {
                removeView(tipsView);
                tipsView = null;
            }
        }
    };

    /**
     * Shows the tip only while the stored count is below 3, centred 10 dp below the more panel,
     * and hides it 2 s later. The count grows when the tip is hidden, not here. Example: a count
     * of 2 shows it once more, after which the count is 3 and no tip appears.
     */
    public void showCaptureTip(int textRes) {
        int count = SharedPrefs.getInt(getContext(), "key_touch_capture_status", 0);
        if (count < 3) {
            captureTip = new TextView(getContext());
            captureTip.setText(textRes);
            captureTip.setTextColor(Color.WHITE);
            captureTip.setTextSize(14);
            captureTip.setShadowLayer(2.0f, 2.0f, 2.0f,
                    getResources().getColor(R.color.transparent_twenty_percent));
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = dpToPx(10.0f);
            layoutParams.addRule(RelativeLayout.BELOW, morePanel.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(captureTip, layoutParams);
            postDelayed(hideCaptureTipRunnable, 2000);
        }
    }

    /**
     * Focuses at the horizontal centre of this view and the vertical centre of previewRect, using
     * integer halving. Example: top 200 and bottom 1800 give y = 1600 / 2 + 200 = 1000. It goes
     * through handleTapFocus, so it is skipped while a focus is pending.
     */
    private Runnable focusCenterRunnable = new Runnable() {
        @Override
        public void run() {
            Rect region = getPreviewRect();
            int top = region.top;
            float bottom = region.height() / 2 + top;
            handleTapFocus(getWidth() / 2, bottom);
        }
    };

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: density 2.625 and 30
     * dp give 78.75 + 0.5, which truncates to 79.
     */
    private int dpToPx(float dp) {
        return (int) (displayMetrics.density * dp + 0.5f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mediaToggle != null) {
            mediaToggle.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * writeToParcel and the Parcel constructor must keep the same order: one int, then two bytes
     * where 1 means true.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR;

        static {
            CREATOR = new Parcelable.Creator<SavedState>() {
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
        }

        private int frameMode;
        private boolean touchCapture;
        private boolean bottomVisible;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            frameMode = in.readInt();
            touchCapture = in.readByte() != 0;
            bottomVisible = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(frameMode);
            out.writeByte((byte) (touchCapture ? 1 : 0));
            out.writeByte((byte) (bottomVisible ? 1 : 0));
        }
    }

    /**
     * Optional listener told about user actions after the panel has acted on them. Methods with
     * default bodies may be left unimplemented.
     */
    public interface OperationFeedback {
        void onSettingClick();

        default void onFocusTap() {
        }

        void onTimingCapture();

        void onFlashToggled(int flashMode);

        default void onRecordStopped(float indicator) {
        }

        default void onTouchCaptureChanged(boolean enabled) {
        }

        void onSelfTimerChanged(int timingMode);

        void onFrameModeChanged(int frameMode);

        default void onFilterSwiped(boolean leftDirection) {
        }

        default void onMoreClick() {
        }

        void onGalleryClick();

        default void onPanelOpen() {
        }

        void onCameraSwitched(boolean bottomPanelVisible);

        default void onFilterSlide() {
        }

        void onFilterClick();

        default void onFilterListScroll() {
        }
    }

    /**
     * Checks consulted before capture, touch capture, centre focus and camera switching; returning
     * true blocks the action.
     */
    public interface PreviewActionInterceptor {
        boolean interceptWithoutPermission();

        boolean interceptOnLowStorage();

        boolean interceptWhenCameraUnavailable();

        boolean interceptBeforeCameraOpened();
    }

    /**
     * Host that performs the camera work. The five level setters receive the beauty slider
     * progress unchanged, and toggleFlash and changeFrameRatio return the value handed back to the
     * more panel.
     */
    public interface PreviewPanelController {
        void onCameraSwitch();

        void onTimingCapture();

        void onGalleryClick();

        void onSettingClick();

        void onHomeClick();

        void onBeautyReset();

        void onStickerCleared();

        void onRecordStart();

        void onRecordStop();

        void onRecordResume();

        int changeFrameRatio();

        void setSmoothLevel(float progress);

        void setWhiteningLevel(float progress);

        void setRuddyLevel(float progress);

        void setThinFaceLevel(float progress);

        void setBigEyeLevel(float progress);

        void onFocusTap(float x, float y);

        int toggleFlash();

        void onStickerSelected(DynStickerItem dynStickerItem);

        void onFilterSelected(CameraFilter filter);
    }

}
