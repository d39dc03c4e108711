/*
 * Decides whether the foreground is full screen by adding a 1×1 overlay window at the top-left and
 * reading its on-screen y once it draws. Callers on the main thread queue a ResultCallback, and
 * the shared static CheckView is added, or laid out again if still attached. On the first draw
 * after a layout it reports 1 when y is 0 and 2 otherwise to every queued callback, clears the
 * queue and removes the window. If adding fails, only that caller gets 0 at once.
 */
package com.seltarix.lockscreen.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.seltarix.lockscreen.device.ChargingChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断当前是否全屏
 */
public class FullScreenChecker {
    /**
     * Both are static and are created from the application context on first use, so no activity is
     * held.
     */
    private static WindowManager windowManager;
    private static CheckView checkView;

    /**
     * Callbacks queued before the view draws all receive the same result.
     */
    private static List<ResultCallback> pendingCallbacks = new ArrayList<ResultCallback>();

    /**
     * 通过 1x1 悬浮窗在屏幕上的位置判断是否全屏, 回调 1:全屏 2:非全屏
     */
    public static void checkFullScreen(Context context, ResultCallback resultCallback) {
        // The view and the list are used from the UI thread without locks, so calls from other
        // threads are refused.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("pls,invoke checkFullScreen in main thread!");
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (checkView == null) {
            checkView = new CheckView(context.getApplicationContext());
        }
        pendingCallbacks.add(resultCallback);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (ChargingChecker.useSystemAlertWindow()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = 1;
        layoutParams.height = 1;
        try {
            // If the view is still attached from an earlier call, only a layout is requested.
            // onLayout then sets laidOut so the next draw reports again.
            if (checkView.getParent() == null) {
                windowManager.addView(checkView, layoutParams);
            } else {
                checkView.requestLayout();
            }
        } catch (Throwable ignore) {
            // The window could not be added, so no draw will report for this callback: it learns
            // 0 (not known) at once.
            pendingCallbacks.remove(resultCallback);
            resultCallback.onResult(0);
        }

    }

    /**
     * Removing the window means the next checkFullScreen adds it afresh.
     */
    private static void notifyResults(int result) {
        for (ResultCallback resultCallback : pendingCallbacks) {
            resultCallback.onResult(result);
        }
        pendingCallbacks.clear();
        windowManager.removeView(checkView);
    }

    private static class CheckView extends View {
        /**
         * Set in onLayout and cleared in onDraw, so each layout yields exactly one report.
         */
        private boolean laidOut = false;
        int[] screenLocation = new int[2];

        public CheckView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            laidOut = true;
        }

        private void reportLocation() {
            /*
              * (1) FullScreen window (status invisible)
              * 0  CheckView-X
              * ... screen height
              *
              * (2) Other task window (status visible)
              * status height CheckView-X
              * 0 Parent view(FrameLayout)-X
            */
            getLocationOnScreen(screenLocation);
            // A y of 0 means nothing such as a status bar pushes the window down, which is taken
            // as full screen.
            if (screenLocation[1] == 0) {
                FullScreenChecker.notifyResults(1);
            } else {
                FullScreenChecker.notifyResults(2);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (laidOut) {
                reportLocation();
                laidOut = false;
            }
        }
    }

}
