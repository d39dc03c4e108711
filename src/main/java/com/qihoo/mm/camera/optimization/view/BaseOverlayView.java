/*
 * Base for full-screen views drawn in a system overlay window rather than inside an activity. The
 * constructor builds window params: the phone type when overlay drawing is allowed, the toast type
 * otherwise. show() attaches the view through the shared FloatViewManager or opens the overlay
 * permission screen, and dismiss() removes it. While attached, a close-system-dialogs receiver
 * turns a home press into a KEYCODE_HOME call on the key listener. Back and menu keys reach the
 * same listener as KEYCODE_BACK, so subclasses react through setOnKeyListener.
 */
package com.qihoo.mm.camera.optimization.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo.mm.camera.utils.OverlayPermissionUtil;

public abstract class BaseOverlayView<T> extends FrameLayout {
    protected Context hostContext;
    private WindowManager.LayoutParams windowParams;
    private FloatViewManager overlayManager;
    /**
     * The listener is kept here as well as in View so the home receiver and dispatchKeyEvent can
     * call it.
     */
    View.OnKeyListener keyListener = null;
    private View inflatedView;
    private IntentFilter closeDialogFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra(reasonKey);
            // Only the "homekey" reason counts; any other reason is ignored.
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                // 表示按了home键,程序直接进入到后台
                if (reason != null && reason.equals(homeKey)) {
                    if (keyListener != null) {
                        // No real key event exists for home, so the event passed is null; a
                        // listener must not read it for KEYCODE_HOME.
                        keyListener.onKey(BaseOverlayView.this, KeyEvent.KEYCODE_HOME, null);// home键
                    }
                }
            }
        }
    };


    public BaseOverlayView(Context context) {
        super(context);
        this.hostContext = context;
        overlayManager = FloatViewManager.getInstance(hostContext);
        initWindowParams();
        setParams(windowParams);
    }

    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        if (OverlayPermissionUtil.canDrawOverlays(hostContext)) {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.CENTER;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.windowAnimations = android.R.style.Animation_Toast;
        // Not touch-modal, so touches outside the view pass to the windows behind; turn-screen-on
        // wakes the display when the window is shown.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
    }

    protected View inflateLayout(int layoutRes) {
        inflatedView = View.inflate(hostContext, layoutRes, null);
        addView(inflatedView);
        return inflatedView;
    }

    /**
     * 设置显示参数
     */
    protected void setParams(WindowManager.LayoutParams params) {
        if (params != null) {
            windowParams = params;
            // On API 18 and below, the toast type is switched to the phone type; the constructor
            // passes its own params through here so this applies to them too.
            if (windowParams.type == WindowManager.LayoutParams.TYPE_TOAST && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
    }

    protected WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    public abstract void setData(T data);


    public void show() {
        // On API 23 and up, a non-toast window needs the runtime overlay permission. Without it
        // the settings screen opens and the view is not attached, so show() has to be called again
        // after the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && windowParams.type != WindowManager.LayoutParams.TYPE_TOAST) {
            if (Settings.canDrawOverlays(hostContext)) {
                attachOverlay();
            } else {
                openOverlaySettings();
            }
        } else {
            attachOverlay();
        }
    }

    /**
     * open sys overlay settings
     */
    private void openOverlaySettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        hostContext.startActivity(intent);
    }

    /**
     * 向窗口管理器中添加View
     */
    protected void addOverlay(String viewId, BaseOverlayView view, WindowManager.LayoutParams params) {

        if (overlayManager != null && params != null) {
            overlayManager.addView(viewId, view, params);
            // The home receiver is registered on every add. removeOverlay unregisters it inside a
            // try, so a receiver that is not registered does not throw out of it.
            hostContext.registerReceiver(homeKeyReceiver, closeDialogFilter);
        }
    }

    private void attachOverlay() {
        if (overlayManager != null) {
            // A view that already has a parent is detached first, then added again with the
            // current params.
            if (getParent() != null) {
                overlayManager.removeViewFromWindow(this);
            }
        }
        if (overlayManager != null && windowParams != null) {
            overlayManager.addViewToWindow(this, windowParams);
            hostContext.registerReceiver(homeKeyReceiver, closeDialogFilter);
        }
    }

    public void dismiss() {
        // When isShown() is false, for example for a detached view, nothing is removed and the
        // receiver is not unregistered.
        if (overlayManager != null && windowParams != null && this.isShown()) {
            overlayManager.removeViewFromWindow(this);
            hostContext.unregisterReceiver(homeKeyReceiver);
        }
    }

    public void removeOverlay(String viewId, BaseOverlayView view) {
        if (overlayManager != null && windowParams != null) {
            overlayManager.removeView(viewId, view);
            try {
                hostContext.unregisterReceiver(homeKeyReceiver);
            } catch (Throwable throwable) {
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu is also reported as KEYCODE_BACK, and the event is consumed, so neither key reaches
        // default handling while a listener is set.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) && keyListener != null) {
            keyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);// 返回键
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        keyListener = l;
        super.setOnKeyListener(l);
    }
}
