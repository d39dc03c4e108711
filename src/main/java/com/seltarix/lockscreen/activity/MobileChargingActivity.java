/*
 * The activity that hosts the lock screen view. On create it registers LockScreenViewManager as a
 * system status listener, records the show time on the LockScreenController singleton and applies
 * show-when-locked and immersive full-screen flags. It then sets its content either to a view
 * built by the manager or to a LockScreenRootView whose finish callback starts JustGo and closes
 * without animation. An "extra_from" value of 3 triggers onUserPresent both on create and on new
 * intent. Window flags are reapplied 2 s after each new intent and after each focus gain.
 * onDestroy unregisters the listener, resets the lock type to NONE when it was ACTIVITY, and tells
 * the manager the view is gone.
 */
package com.seltarix.lockscreen.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.LockScreenController;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenRootView;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewManager;

/**
 * 锁屏 Activity: 承载锁屏 view
 */
public class MobileChargingActivity extends BaseActivity {
    private LockScreenController screenController;

    private Handler handler;
    private int source;

    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemStatusObserver.getInstance.addSystemStatusChangeListener(LockScreenViewManager.getInstance);
        handler = new Handler();
        initController();
        super.onCreate(savedInstanceState);
        applyWindowFlags();
        screenController.setActivity(this);
        // Defaults to 1 when the extra is absent.
        source = getIntent().getIntExtra("extra_from", 1);
        if (source == 3) {
            screenController.onUserPresent();
        }
        if (LockScreenViewManager.getInstance.isRemoveRootView()) {
            contentView = LockScreenViewManager.getInstance.buildScreenLockView(this);
        } else {
            contentView = new LockScreenRootView(this);
            ((LockScreenRootView) contentView).setOnLockScreenFinishListener(new LockScreenRootView.OnLockScreenFinishListener() {
                @Override
                public void onFinish() {
                    JustGo.start(MobileChargingActivity.this);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
        setContentView(contentView);
        LockScreenViewManager.getInstance.onLockScreenViewCreate(MobileChargingActivity.this, getLockView());
    }

    /**
     * The manager receives the custom lock view nested in a LockScreenRootView, or the content
     * view itself otherwise. onCreate and onDestroy both go through this method.
     */
    private View getLockView() {
        return contentView instanceof LockScreenRootView ? ((LockScreenRootView) contentView).getCustomScreenLockView() : contentView;
    }

    private void initController() {
        screenController = LockScreenController.getInstance();
        screenController.updateScreenShowTime();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LockScreenController.getInstance().updateScreenShowTime();
        source = intent.getIntExtra("extra_from", 1);
        if (source == 3) {
            screenController.onUserPresent();
        }
        scheduleFlagsReapply();
        screenController.scheduleKillBackground();
    }

    /**
     * Each call posts a separate one-shot reapply 2000 ms later on the main-thread handler.
     */
    private void scheduleFlagsReapply() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyWindowFlags();
            }
        }, 2000);
    }

    /**
     * Clears the four layout and full-screen flags before adding back the wanted ones, so each
     * call ends in the same flag state whatever was set before.
     */
    public void applyWindowFlags() {
        final Window w = getWindow();
        if (w != null) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            // For the one device model matched by name, the window may extend past the screen
            // limits and the decor view gets 20 px of bottom padding.
            if (android.os.Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
                w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                w.getDecorView().setPadding(0, 0, 0, 20);
            }

            // The new bits are ORed into the current visibility. KitKat and later hide the status
            // and navigation bars with sticky immersive mode, while ICS through pre-KitKat only
            // get low profile.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int flags = w.getDecorView().getSystemUiVisibility();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    w.getDecorView()
                            .setSystemUiVisibility(
                                    flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else {
                    w.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            scheduleFlagsReapply();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Left empty, so the back key does not close the lock screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenController != null) {
            screenController.scheduleKillBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The type is reset only while the SDK still reports ACTIVITY.
        if (LockScreenSdk.getInstance().getLockScreenType() == LockScreenTypeEnum.ACTIVITY) {
            screenController.setLockScreenType(LockScreenTypeEnum.NONE);
        }
        SystemStatusObserver.getInstance.removeSystemStatusChangeListener(LockScreenViewManager.getInstance);
        // Exceptions the manager throws during teardown are swallowed.
        try {
            LockScreenViewManager.getInstance.onScreenLockViewDestroy(MobileChargingActivity.this, getLockView());
        } catch (Exception e) {

        }
    }
}
