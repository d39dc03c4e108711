/*
 * Runs the floating lock screen as a started service that owns one overlay view added directly to
 * the WindowManager. Callers send a show or remove action through the static helpers, and
 * onStartCommand routes it to showView or dismissView; a third action only hides the view and
 * leaves it attached. showView builds the view lazily, marks the type as FLOAT_VIEW, attaches the
 * window, then registers the broadcast receiver and the status listener. dismissView undoes these
 * steps and drops rootView, so the next show builds a new view. onCreate must run first, because
 * both paths use the managers and the handler it creates.
 */
package com.seltarix.lockscreen.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.R;
import com.seltarix.lockscreen.activity.DismissActivity;
import com.seltarix.lockscreen.activity.JustGo;
import com.seltarix.lockscreen.sdk.LockScreenController;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.systemobserver.SystemStatusListenerAdapter;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;
import com.seltarix.lockscreen.util.KeyguardHelper;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenRootView;
import com.seltarix.lockscreen.view.lockscreenview.LockScreenViewManager;
import com.qihoo360.common.utils.Utils;

public class LockScreenFloatViewService extends Service {

    /**
     * The overlay view. It is null before the first show and after each dismiss, and it has a
     * parent only while it is added to the window manager.
     */
    private View rootView;

    private WindowManager windowManager;
    /**
     * The volume receiver reads it to turn a stream's level into a percentage. onDestroy sets it
     * to null, and the receiver checks for that before use.
     */
    private AudioManager audioManager;
    private Handler handler;
    private SystemStatusListenerAdapter statusListener = new SystemStatusListenerAdapter() {

        @Override
        public void onPhoneStateChanged() {
            // Posting moves dismissView onto the handler's main-thread looper, whichever thread
            // reports the change, because views must be touched from that thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissView();
                }
            });
        }

    };

    /**
     * Delivers the show action through onStartCommand, starting the service first if it is not
     * running.
     */
    public static void startFloatView(Context context) {
        Intent i = new Intent(context, LockScreenFloatViewService.class);
        i.setAction("com.qihoo.security.action.floatview.show");
        context.startService(i);
    }

    public static void stopFloatView(Context context) {
        Intent i = new Intent(context, LockScreenFloatViewService.class);
        i.setAction("com.qihoo.security.action.floatview.remove");
        context.startService(i);
    }

    @Override
    @SuppressLint("PrivateResource")
    public void onCreate() {
        super.onCreate();
        // Set before any view is built with this service as its context, so those views and the
        // Snackbar resolve AppCompat theme attributes.
        setTheme(R.style.Base_V7_Theme_AppCompat);
        windowManager = (WindowManager) Utils.getSystemService(this.getApplicationContext(), Context.WINDOW_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A Handler created with no arguments binds to the calling thread's looper, and onCreate
        // runs on the main thread.
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action is ignored. START_NOT_STICKY means the system does not restart the service
        // after killing it.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "com.qihoo.security.action.floatview.show":
                    showView();
                    break;
                case "com.qihoo.security.action.floatview.remove":
                    dismissView();
                    break;
                // Hide only sets the view to GONE. The window stays attached and the receiver and
                // listener stay registered, so a later show makes the view visible again without
                // adding it a second time.
                case "com.qihoo.security.action.floatview.hide":
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        SystemStatusObserver.getInstance.removeSystemStatusChangeListener(LockScreenViewManager.getInstance, statusListener);
        if (rootView != null) {
            try {
                // Fails if the view was never added or was already removed. The error is dropped
                // so the rest of the teardown still runs.
                windowManager.removeView(rootView);
            } catch (Exception e) {
                // ignore
            }
        }
        windowManager = null;
        audioManager = null;
        if (rootView != null && rootView instanceof LockScreenRootView) {
            ((LockScreenRootView) rootView).reset();
            rootView = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showView() {
        createView();
        // The type is set before the window is added. If adding fails, resetLockScreenType sets it
        // back to NONE.
        LockScreenController.getInstance().setLockScreenType(LockScreenTypeEnum.FLOAT_VIEW);
        KeyguardHelper.dismissIfNotSecure(this);
        rootView.setVisibility(View.VISIBLE);
        if (rootView instanceof LockScreenRootView) {
            // Only a LockScreenRootView is searched for the pager, and index 1 is selected on
            // every show.
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.main_float_viewPager_id);
            viewPager.setCurrentItem(1);
        }
        // The window is added only when the view has no parent. Repeated show actions therefore
        // just make it visible again, with no second addView and no second receiver registration.
        if (rootView == null || rootView.getParent() == null) {
            try {
                windowManager.addView(rootView, LayoutParamsFactory.createLayoutParams(this));
                LockScreenController.getInstance().updateScreenShowTime();
                registerReceivers();
                SystemStatusObserver.getInstance.addSystemStatusChangeListener(LockScreenViewManager.getInstance, statusListener);
                LockScreenViewManager.getInstance.onLockScreenViewCreate(this, getScreenView());
            } catch (Exception e) {
                // Undoes a partial attach and drops the view, so the next show builds a new one.
                try {
                    windowManager.removeView(rootView);
                } catch (Exception ignored) {
                }
                resetLockScreenType();
                rootView = null;
            }
        }
    }

    private void createView() {
        if (rootView == null) {
            // When isRemoveRootView is true, the view from buildScreenLockView becomes the root
            // and no finish listener is set. Otherwise a LockScreenRootView is created, and its
            // finish callback runs dismissView.
            if (LockScreenViewManager.getInstance.isRemoveRootView()) {
                rootView = LockScreenViewManager.getInstance.buildScreenLockView(this);
            } else {
                rootView = new LockScreenRootView(this);
                ((LockScreenRootView) rootView).setOnLockScreenFinishListener(new LockScreenRootView.OnLockScreenFinishListener() {
                    @Override
                    public void onFinish() {
                        dismissView();
                    }
                });
            }
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        // One receiver handles both actions. It is registered on each successful attach and
        // unregistered on dismiss and on destroy.
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when onDestroy follows a dismiss. That exception is ignored.
            unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // The reason globalactions is sent when the system's global actions dialog opens,
                // and the lock screen is removed at that point.
                if ("globalactions".equalsIgnoreCase(reason)) {
                    dismissView();
                }
            }

            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (audioManager != null) {
                    // -99 marks a missing stream type, and such broadcasts are skipped.
                    final int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -99);
                    if (streamType != -99) {
                        final int maxVolume = audioManager.getStreamMaxVolume(streamType);
                        final int currentVolume = audioManager.getStreamVolume(streamType);
                        // Integer percentage; for example, level 7 of a maximum of 15 gives 700 /
                        // 15 = 46.
                        final String volume = String.valueOf(currentVolume * 100 / maxVolume);
                        String msg = getResources().getString(R.string.volume, volume);
                        View rootLayout = rootView.findViewById(R.id.msg_layout);
                        Snackbar snackbar = Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        snackbarView.setLayoutParams(params);
                        // ARGB with alpha 0x66, which gives a translucent black.
                        snackbarView.setBackgroundColor(0x66000000);
                        snackbar.show();
                    }
                }
            }
        }
    };

    private void dismissView() {
        if (!KeyguardHelper.isDeviceSecure(this)) {
            DismissActivity.sendDismissBroadcast(this);
        }
        // Teardown runs in reverse of showView: the type is reset, the receiver and listener are
        // removed, the view manager is told, the window is removed, and finally rootView is
        // cleared.
        resetLockScreenType();
        unregisterReceivers();
        SystemStatusObserver.getInstance.removeSystemStatusChangeListener(LockScreenViewManager.getInstance, statusListener);
        // Errors from the view manager are swallowed so that the window is still removed.
        try {
            LockScreenViewManager.getInstance.onScreenLockViewDestroy(this,getScreenView());
        }catch (Exception e){
        }
        try {

            windowManager.removeView(rootView);
        } catch (Exception e) {
            // ignore
        }
        // Cleared so that createView builds a fresh view on the next show.
        rootView = null;
        JustGo.start(this);
    }

    private void resetLockScreenType() {
        // Only a FLOAT_VIEW type is cleared, so a type that another lock screen set is left alone.
        // The check reads from LockScreenSdk and the write goes through LockScreenController.
        if (LockScreenSdk.getInstance().getLockScreenType() == LockScreenTypeEnum.FLOAT_VIEW)
            LockScreenController.getInstance().setLockScreenType(LockScreenTypeEnum.NONE);
    }

    /**
     * get the custom lock screen view
     * 
     * @return the custom view held by the root view, or the root view itself
     */
    private View getScreenView() {
        return rootView instanceof LockScreenRootView ? ((LockScreenRootView) rootView).getCustomScreenLockView()
                : rootView;
    }
}
