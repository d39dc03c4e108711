/*
 * Hosts the main lock screen page: it wires the toolbar, shortcut buttons and settings menu when
 * inflated, and relays lock and screen events to the date view, notification helper, lifecycle
 * helper and wallpaper controller. Every shortcut launch is wrapped in a DelayedTask(1000) handed
 * to LockScreenSdk instead of being started directly. A daily hint dot rotates over the four
 * shortcut buttons, with its position, last-shown time and clicked state kept in SharedPrefs so it
 * survives across inflations. onLockShown and onLockHidden are meant to be called in pairs.
 * setWallpaperView must run before onScreenOn or onScreenOff, which use wallpaperManager without a
 * null check.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import com.seltarix.lockscreen.view.lockscreenview.LockScreenContent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.DelayedTask;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.systemobserver.SystemStatus;
import com.prirara.module.ads.banner.AdvBannerUtils;
import com.qihoo.adv.pushadv.PushAdvManager;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.bean.OutsideConfig;
import com.qihoo.mm.camera.config.AppInit;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.api.cache.OutsideConfigManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.utils.TimeWindowUtils;
import com.qihoo.mm.camera.wallpaper.LockWallpaperController;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.qihoo360.mobilesafe.utils.MainHandler;

public class SWTContainer extends RelativeLayout implements View.OnClickListener, LockScreenContent {
    /**
     * Set by updateRedDots: true when the stored last-shown time of the red dot falls on the same
     * day as now.
     */
    boolean redShownToday;
    private SafetyScrollView advScrollLayout;
    private ScrollView notifyScrollLayout;
    private MobileChargingSlideView adsLayout;
    private ViewGroup pushContainer;
    private View settingsContainer;
    private SWTDateView dateView;
    private SmallToolsView smallToolsView;
    private View wallpaperRootView;
    private LockWallpaperController wallpaperManager;
    /**
     * Used only to post the delayed reveal of the small tools view.
     */
    private MainHandler handler = new MainHandler();
    /**
     * Replaced with a new instance on each onLockShown and stays null until the first one, which
     * is why the other callbacks check it for null.
     */
    private LockLifecycleHelper lockHelper;
    private LockNotifyHelper notifyHelper;
    /**
     * Stored dot values map to views as follows: 0 is firstRedDot (second button), 1 is
     * forthRedDot, 2 is cameraRedDot (first button) and 3 is thirdRedDot.
     */
    private View cameraRedDot;
    private View firstRedDot;
    private View thirdRedDot;
    private View forthRedDot;

    public SWTContainer(Context context) {
        super(context);
    }

    public SWTContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every lookup below assumes the inflated layout contains these ids; a missing one leads
        // to a NullPointerException on the next call.
        dateView = (SWTDateView) findViewById(R.id.date_view);

        settingsContainer = findViewById(R.id.setting_container);
        findViewById(R.id.settings_tv).setOnClickListener(this);

        Resources resources = AppContextHolder.getResources();

        ImageView menuMore = (ImageView) findViewById(R.id.menu_more);
        menuMore.setOnClickListener(this);
        menuMore.setImageDrawable(resources.getDrawable(R.drawable.ic_more));

        ImageButton menuVip = (ImageButton) findViewById(R.id.menu_vip);
        menuVip.setOnClickListener(this);
        menuVip.setImageDrawable(resources.getDrawable(R.drawable.ic_vip_setting_24dp));

        ImageView outsideView = (ImageView) findViewById(R.id.outside);
        // Kept hidden until the asynchronous config callback decides whether to show the icon.
        outsideView.setVisibility(GONE);
        outsideView.setOnClickListener(this);
        OutsideConfigManager.getInstance().fetchConfig(new OutsideConfigManager.ConfigCallback() {
            @Override
            public void onConfig(OutsideConfig config) {
                // The icon is shown only when a config arrives with a non-empty lockicon and is
                // active; a null config or any failed check leaves it GONE.
                if (config != null && !TextUtils.isEmpty(config.lockicon) &&
                        OutsideConfigManager.isActive(config)) {
                    outsideView.setVisibility(VISIBLE);
                    Glide.with(getContext()).load(config.lockicon).dontAnimate().into(outsideView);
                } else {
                    outsideView.setVisibility(GONE);
                }
            }
        });

        findViewById(R.id.phone_view).setOnClickListener(this);

        ImageButton swtFirstBtn = (ImageButton) findViewById(R.id.swt_first_btn);
        swtFirstBtn.setOnClickListener(this);
        swtFirstBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_takephoto));

        ImageButton swtSecondBtn = (ImageButton) findViewById(R.id.swt_second_btn);
        swtSecondBtn.setOnClickListener(this);
        swtSecondBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_photo_library));

        ImageButton swtThirdBtn = (ImageButton) findViewById(R.id.swt_third_btn);
        swtThirdBtn.setOnClickListener(this);
        swtThirdBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_clone_40));


        ImageButton swtForthBtn = (ImageButton) findViewById(R.id.swt_forth_btn);
        swtForthBtn.setOnClickListener(this);
        swtForthBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_game_40dp));

        cameraRedDot = findViewById(R.id.swt_first_red);
        firstRedDot = findViewById(R.id.swt_second_red);
        thirdRedDot = findViewById(R.id.swt_third_red);
        forthRedDot = findViewById(R.id.swt_forth_red);


        // Must run after the four dot views are found, because each show method changes their
        // visibility.
        updateRedDots();


        findViewById(R.id.camera_view).setOnClickListener(this);

        ImageView cameraView = (ImageView) findViewById(R.id.camera_view);
        cameraView.setOnClickListener(this);
        cameraView.setImageDrawable(resources.getDrawable(R.drawable.ic_camera));

        LocaleTextView slideUnLockView = (LocaleTextView) findViewById(R.id.slid_to_unlock);
        slideUnLockView.setText(LocaleManager.getInstance().getString(R.string.slide_unlock) + " >");

        // A down press that reaches the menu container closes it; returning true consumes the
        // whole gesture there.
        settingsContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSettings();
                }
                return true;
            }
        });

        smallToolsView = (SmallToolsView) findViewById(R.id.slid_small_tools_view);
        smallToolsView.init();
        // Called after init so the layout listener is attached to a view that is already set up.
        setupSmallToolsLayout();

        adsLayout = (MobileChargingSlideView) findViewById(R.id.adv_layout);
        advScrollLayout = (SafetyScrollView) findViewById(R.id.adv_scroll_layout);

        // Created once per inflation, while start and stop are called on each lock show and hide.
        notifyHelper = new LockNotifyHelper(getContext(), this);
        notifyScrollLayout = (ScrollView) findViewById(R.id.notify_scroll_layout);
        pushContainer = (ViewGroup) findViewById(R.id.push_container);

    }

    /**
     * The view is made INVISIBLE rather than GONE so that it still takes part in layout and the
     * first global layout pass fires. onLayoutReady runs 800 ms after that pass, and only then
     * does the view become visible. The listener removes itself on the first call, so this happens
     * once per setup.
     */
    private void setupSmallToolsLayout() {
        if (smallToolsView != null) {
            smallToolsView.setVisibility(View.INVISIBLE);
            smallToolsView.getViewTreeObserver().
                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    smallToolsView.onLayoutReady();
                                    smallToolsView.setVisibility(VISIBLE);
                                }
                            }, 800);
                            smallToolsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
        }
    }

    /**
     * Decides which red dot to show on this inflation. On a new day the click flag is reset and
     * the dot moves on to the next button. On the same day the stored dot is shown again, unless
     * the user has already clicked it today.
     */
    private void updateRedDots() {
        long curTime = System.currentTimeMillis();
        // The default of 0 means no dot has been recorded yet; isSameDay with 0 is expected to be
        // false, which takes the new-day path.
        long prevTime = SharedPrefs.getLong(getContext(), "key_smartlock_last_show_red", 0L);

        redShownToday = TimeWindowUtils.isSameDay(prevTime, curTime);
        // The default of -1 makes showRedDot fall into its default case and restoreRedDot show
        // nothing.
        int redFunctionShow = SharedPrefs.getInt(getContext(), "key_smartlock_function_red_show", -1);
        if (!redShownToday) {
            SharedPrefs.putBoolean(getContext(), "key_smartlock_red_click", false);
            showRedDot(redFunctionShow);
        } else {
            if (!SharedPrefs.getBoolean(getContext(), "key_smartlock_red_click", false)) {
                restoreRedDot(redFunctionShow);
            }
        }

    }

    // Moves the red dot on to the next function in turn.
    private void showRedDot(int redFunctionShow) {
        // Trace of the cycle: 0 goes to 1, and 1 goes to 2 or 3 depending on the camera flag; 2, 3
        // and -1 go to 0. Example: stored 1 with the camera flag false shows the camera dot and
        // stores 2 with the flag true. The next day 2 leads to 0, then 1, then 3 because the flag
        // is now true. So the camera dot and the third dot take turns.
        switch (redFunctionShow) {
            case 2:
            default:
                showSecondRedDot();
                break;
            case 0:
                showFirstRedDot();
                break;
            case 1:
                if (SharedPrefs.getBoolean(getContext(), "key_smartlock_camera_red_show", false)) {
                    showThirdRedDot();
                } else {
                    showCameraRedDot();
                }
                break;

        }

    }

    /**
     * Re-shows the dot that matches the stored value; each case calls the method that writes that
     * same value back. Any other value, including -1, leaves all dots as they are.
     */
    private void restoreRedDot(int redFunctionShow) {
        switch (redFunctionShow) {
            default:
                break;
            case 2:
                showCameraRedDot();
                break;
            case 1:
                showFirstRedDot();
                break;
            case 0:
                showSecondRedDot();
                break;
            case 3:
                showThirdRedDot();
                break;
        }
    }

    /**
     * Each show method makes exactly one of the four dots visible, stores its value and sets the
     * last-shown time to now. This one stores 0.
     */
    private void showSecondRedDot() {
        firstRedDot.setVisibility(VISIBLE);
        forthRedDot.setVisibility(GONE);
        cameraRedDot.setVisibility(GONE);
        thirdRedDot.setVisibility(GONE);

        SharedPrefs.putInt(getContext(), "key_smartlock_function_red_show", 0);
        SharedPrefs.putLong(getContext(), "key_smartlock_last_show_red", System.currentTimeMillis());
    }

    /**
     * Shows the fourth button's dot and stores 1, the value that makes the next advance pick the
     * camera dot or the third dot.
     */
    private void showFirstRedDot() {
        firstRedDot.setVisibility(GONE);
        forthRedDot.setVisibility(VISIBLE);
        cameraRedDot.setVisibility(GONE);
        thirdRedDot.setVisibility(GONE);

        SharedPrefs.putInt(getContext(), "key_smartlock_function_red_show", 1);
        SharedPrefs.putLong(getContext(), "key_smartlock_last_show_red", System.currentTimeMillis());
    }


    /**
     * Sets the camera flag, so the next advance from 1 picks the third dot instead of this one.
     */
    private void showCameraRedDot() {
        firstRedDot.setVisibility(GONE);
        forthRedDot.setVisibility(GONE);
        cameraRedDot.setVisibility(VISIBLE);
        thirdRedDot.setVisibility(GONE);
        SharedPrefs.putInt(getContext(), "key_smartlock_function_red_show", 2);
        SharedPrefs.putBoolean(getContext(), "key_smartlock_camera_red_show", true);

        SharedPrefs.putLong(getContext(), "key_smartlock_last_show_red", System.currentTimeMillis());
    }


    /**
     * Clears the camera flag, so the next advance from 1 returns to the camera dot.
     */
    private void showThirdRedDot() {
        firstRedDot.setVisibility(GONE);
        forthRedDot.setVisibility(GONE);
        cameraRedDot.setVisibility(GONE);
        thirdRedDot.setVisibility(VISIBLE);
        SharedPrefs.putInt(getContext(), "key_smartlock_function_red_show", 3);
        SharedPrefs.putBoolean(getContext(), "key_smartlock_camera_red_show", false);
        SharedPrefs.putLong(getContext(), "key_smartlock_last_show_red", System.currentTimeMillis());
    }

    /**
     * 隐藏设置菜单
     */
    private void hideSettings() {
        settingsContainer.setVisibility(View.GONE);
    }

    /**
     * The remote setting defaults to 1, so the notification list is shown and the helper started
     * unless the config says otherwise. Stat 31000 is reported with 0 for the float-view lock type
     * and with 1 for any other type.
     */
    public void onLockShown(View view, SystemStatus systemStatus) {
        int ifShow = AppInit.getInt("smartlock", "key_smart_lock_if_show_notify",
                1);
        notifyScrollLayout.setVisibility(ifShow == 1 ? View.VISIBLE : View.GONE);
        if (ifShow == 1 && notifyHelper != null) {
            notifyHelper.start();
        }
        dateView.updateBatteryStatus();
        dateView.updateTimeAndDay();
        // Registers a new receiver on each call; it must be balanced by onLockHidden, which
        // unregisters it.
        dateView.registerTimeReceiver();
        if (LockScreenSdk.getInstance().getLockScreenType() == LockScreenTypeEnum.FLOAT_VIEW) {
            StatsReporter.report(31000, 0);
        } else {
            StatsReporter.report(31000, 1);
        }
        // A fresh helper is created on each show, replacing any earlier one.
        lockHelper = new LockLifecycleHelper(getContext(), this);
        lockHelper.onLockShown();

        SharedPrefs.putBoolean(getContext(), "key_settings_smart_lock_if_show", true);
    }

    /**
     * Undoes onLockShown: it releases the tools, unregisters the time receiver, stops
     * notifications and destroys the banner ad. The push ad manager is destroyed only on screens
     * that are not large.
     */
    public void onLockHidden(SystemStatus systemStatus) {
        smallToolsView.release();
        dateView.unregisterTimeReceiver();
        if (notifyHelper != null) {
            notifyHelper.stop();
        }
        AdvBannerUtils.getInstance(getContext()).destroyBannerAdv();
        if (lockHelper != null) {
            lockHelper.onLockHidden();
        }

        SharedPrefs.putBoolean(getContext(), "key_settings_smart_lock_if_show", false);
        if (!ScreenUtil.isLargeScreen(getContext())) {
            PushAdvManager.getInstance().destroy();
        }
    }

    public void onScreenOn() {
        // The wallpaper switch defaults to on when it has never been set.
        if (SharedPrefs.getBoolean(getContext(), "key_charging_wallpaper_switch", true)) {

            // Refreshes only once the current time has reached the stored refresh time; an earlier
            // screen-on leaves the wallpaper unchanged.
            if (System.currentTimeMillis() >= TimeWindowUtils.getWallpaperRefreshTime()) {
                wallpaperManager.setBackgroundView(wallpaperRootView);
                wallpaperManager.setType(wallpaperManager.dailyType);
                wallpaperManager.refresh();
            }
        }
        if (lockHelper != null) {
            lockHelper.onScreenOn();
        }

    }

    /**
     * With the switch on, the controller checks whether an update is due; with it off, the
     * controller is marked as not updated.
     */
    public void onScreenOff() {
        if (SharedPrefs.getBoolean(getContext(), "key_charging_wallpaper_switch", true)) {
            wallpaperManager.setType(wallpaperManager.dailyType);
            wallpaperManager.checkUpdate();
        } else {
            wallpaperManager.setUpdated(false);
        }
        if (lockHelper != null) {
            lockHelper.onScreenOff();
        }
    }

    @Override
    public void onClick(final View v) {
        int index = 0;
        // The stored dot value is read before dispatch and passed to updateRedDotClick, together
        // with the value that belongs to the tapped button.
        int redFunctionShow = SharedPrefs.getInt(getContext(), "key_smartlock_function_red_show", -1);

        switch (v.getId()) {
            case R.id.outside:
                StatsReporter.report(25029);
                openOutsideApp();
                break;
            case R.id.menu_vip:
                openVip();
                break;
            case R.id.menu_more:
                toggleSettings();
                break;
            case R.id.camera_view:
                // index is 1 only for camera_view and stays 0 for swt_first_btn, so the two camera
                // entry points are reported to 31005 with different values.
                index = 1;
                openCamera();
                StatsReporter.report(31005, index);
                break;
            case R.id.swt_first_btn:
                updateRedDotClick(redFunctionShow, 2);
                openCamera();
                StatsReporter.report(31005, index);
                break;
            case R.id.swt_second_btn:
                updateRedDotClick(redFunctionShow, 0);
                StatsReporter.report(31014);
                openPhotoLibrary();
                break;
            case R.id.swt_third_btn:
                updateRedDotClick(redFunctionShow, 3);
                StatsReporter.report(31006);
                openCloneApp();
                break;
            case R.id.swt_forth_btn:
                updateRedDotClick(redFunctionShow, 1);
                openGameApp();
                break;
            case R.id.phone_view:
                StatsReporter.report(31007);
                dialPhone();
                break;
            case R.id.settings_tv:
                StatsReporter.report(31002);
                hideSettings();
                // Settings open through a DelayedTask(1000) through LockScreenSdk.executeTask, not directly,
                // after the menu is hidden.
                DelayedTask task = new DelayedTask(1000) {
                    @Override
                    public void run() {
                        IntentLauncher.startChargingSettings(SWTContainer.this.getContext());
                    }
                };
                LockScreenSdk.getInstance().executeTask(task);
                break;
            default:
                break;
        }
    }

    /**
     * Records a red-dot click only when the tapped button's value equals the stored dot value and
     * that dot was shown today. Example: stored 2 and swt_first_btn tapped on the same day sets
     * the flag, so a later updateRedDots that day skips the restore. No dot visibility is changed
     * here.
     */
    private void updateRedDotClick(int redFunctionShow, int dstClick) {
        if (redFunctionShow == dstClick) {
            long curTime = System.currentTimeMillis();
            long prevTime = SharedPrefs.getLong(getContext(), "key_smartlock_last_show_red", 0L);
            if (TimeWindowUtils.isSameDay(curTime, prevTime)) {
                SharedPrefs.putBoolean(getContext(), "key_smartlock_red_click", true);
            } else {
                SharedPrefs.putBoolean(getContext(), "key_smartlock_red_click", false);
            }
        } else {
            // When another button is tapped, a flag that is already true is left as it is.
            boolean isRedClick = SharedPrefs.getBoolean(getContext(), "key_smartlock_red_click", false);
            if (!isRedClick) {
                SharedPrefs.putBoolean(getContext(), "key_smartlock_red_click", false);
            }
        }
    }

    private void toggleSettings() {
        StatsReporter.report(31001);
        if (settingsContainer.getVisibility() == View.VISIBLE) {
            settingsContainer.setVisibility(View.GONE);
        } else {
            settingsContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each open method runs its launch inside a DelayedTask(1000) executed by LockScreenSdk and
     * swallows any exception, so a failed launch does nothing. Here the entry code passed is 4.
     */
    public void openOutsideApp() {
        DelayedTask task = new DelayedTask(1000) {
            @Override
            public void run() {
                try {
                    IntentLauncher.startAppEnterTask(getContext(), 4);
                } catch (Exception e) {
                }
            }
        };
        LockScreenSdk.getInstance().executeTask(task);
    }

    public void openCloneApp() {
        DelayedTask task = new DelayedTask(1000) {
            @Override
            public void run() {
                try {
                    StatsReporter.report(31016);
                    IntentLauncher.startAppEnterTask(getContext(), 7);
                } catch (Exception e) {
                }
            }
        };
        LockScreenSdk.getInstance().executeTask(task);
    }

    public void openGameApp() {
        DelayedTask task = new DelayedTask(1000) {
            @Override
            public void run() {
                try {
                    StatsReporter.report(32002);
                    IntentLauncher.startAppEnterTask(getContext(), 8);
                } catch (Exception e) {
                }
            }
        };
        LockScreenSdk.getInstance().executeTask(task);
    }

    public void openPhotoLibrary() {
        DelayedTask task = new DelayedTask(1000) {
            @Override
            public void run() {
                try {
                    IntentLauncher.startAppEnterTask(getContext(), 6);
                } catch (Exception e) {
                }
            }
        };
        LockScreenSdk.getInstance().executeTask(task);
    }

    public void dialPhone() {
        DelayedTask task = new DelayedTask(1000) {
            @Override
            public void run() {
                try {
                    // An empty tel: URI opens the dialer with no number. FLAG_ACTIVITY_NEW_TASK
                    // lets startActivity work when the context is not an Activity.
                    Intent dialIntent = new Intent();
                    dialIntent.setAction(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:"));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(dialIntent);
                } catch (Exception e) {
                }
            }
        };
        LockScreenSdk.getInstance().executeTask(task);
    }

    public void openCamera() {
        DelayedTask task = new DelayedTask(1000) {
            @Override
            public void run() {
                try {
                    IntentLauncher.startAppEnterTask(getContext(), 2);
                } catch (Exception e) {
                }
            }
        };
        LockScreenSdk.getInstance().executeTask(task);
    }

    private void openVip() {
        DelayedTask task = new DelayedTask(1000) {
            @Override
            public void run() {
                try {
                    StatsReporter.report(31015);
                    IntentLauncher.startAppEnterTask(getContext(), 9);
                } catch (Exception e) {
                }
            }
        };
        LockScreenSdk.getInstance().executeTask(task);
    }


    /**
     * Each getter returns a view found in onFinishInflate, or null if called before inflation
     * finishes.
     */
    public ScrollView getAdsScrollLayout() {
        return advScrollLayout;
    }

    public MobileChargingSlideView getAdsLayout() {
        return adsLayout;
    }

    public ScrollView getNotifyScrollView() {
        return notifyScrollLayout;
    }

    public ViewGroup getNotifyContainer() {
        return pushContainer;
    }

    /**
     * The default background is used only when both the automatic switch is off and no manual
     * change has been recorded. Otherwise the controller's succeeded, all-used and updated flags
     * are restored from SharedPrefs before the cached wallpaper is shown; all-used defaults to
     * true and the others to false. Nothing happens if setWallpaperView has not yet created the
     * controller.
     */
    public void refreshWallpaper(View view) {
        boolean wallPaperSwitch = SharedPrefs.getBoolean(getContext(),
                "key_charging_wallpaper_switch", true);
        boolean wallPaperManualChange = SharedPrefs.getBoolean(getContext(),
                "key_wallpaper_change_manual_after", false);
        boolean isWallpaperUpdated = SharedPrefs.getBoolean(getContext(), "key_wallpaper_is_updated", false);
        boolean isWallpaperAllUsed = SharedPrefs.getBoolean(getContext(), "key_wallpaper_is_all_used", true);
        boolean isWallpaperSucess = SharedPrefs.getBoolean(getContext(), "key_wallpaper_is_sucessed", false);
        if (wallpaperManager != null) {
            //绘制壁纸之前要判断是手动切换还是自动开关切换
            if (!wallPaperSwitch && !wallPaperManualChange) {
                wallpaperManager.applyDefaultBackground(view);
            } else {
                wallpaperManager.setSucceeded(isWallpaperSucess);
                wallpaperManager.setAllUsed(isWallpaperAllUsed);
                wallpaperManager.setUpdated(isWallpaperUpdated);
                wallpaperManager.setType(wallpaperManager.dailyType);
                wallpaperManager.showCachedWallpaper(view);
            }
        }
    }

    public void setWallpaperView(View view) {
        // The lock screen root layout on which the wallpaper is drawn.
        this.wallpaperRootView = view;
        // Each call replaces the controller, hands the new one to the small tools view and draws
        // the wallpaper at once.
        wallpaperManager = new LockWallpaperController();
        smallToolsView.setScreenUtils(wallpaperManager);
        smallToolsView.setRootView(view);
        refreshWallpaper(view);
    }
}
