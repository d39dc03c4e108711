/*
 * A transient activity that gets past the keyguard and then runs the unlock task. start calls
 * UnLockTaskExecutor directly when the keyguard is not locked, and otherwise launches this
 * activity in a new task. onCreate records whether the keyguard is locked and secure, adds
 * dismiss-keyguard flags, and adds show-when-locked only when the keyguard is not secure. On the
 * first pre-draw it runs the unlock task only in the non-secure case and schedules finish after
 * 500 ms, or after 1000 ms when the keyguard is secure.
 */
package com.seltarix.lockscreen.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.seltarix.lockscreen.sdk.UnLockTaskExecutor;
import com.meldabex.lockscreen.util.AndroidApiHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JustGo extends BaseActivity {
    private Handler handler;
    private Runnable finishRunnable;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private boolean keyguardSecure = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        handler = new Handler();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        keyguardSecure = isKeyguardLockedSecure();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (keyguardSecure) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                long timeout;
                if (keyguardSecure) {
                    timeout = 1000;
                } else {
                    timeout = 500;
                    UnLockTaskExecutor.getInstance.execute();
                }
                // Pre-draw fires before every frame, so removing the listener makes this run once.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                // The handler was created on the main thread in onCreate, so finish runs there.
                handler.postDelayed(finishRunnable, timeout);
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Returns false when the keyguard is not locked, and otherwise the result of
     * checkKeyguardSecure.
     */
    private boolean isKeyguardLockedSecure() {
        if (AndroidApiHelper.isKeyguardLocked(this, false)) {
            return checkKeyguardSecure(false);
        } else {
            return false;
        }
    }

    /**
     * Looks up KeyguardManager.isKeyguardSecure by reflection. If any of the three caught
     * reflection exceptions occurs, the passed-in default is returned, which is false from the
     * only caller.
     */
    private boolean checkKeyguardSecure(boolean secured) {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        try {
            Method method = KeyguardManager.class.getDeclaredMethod("isKeyguardSecure");
            method.setAccessible(true);
            secured = (Boolean) method.invoke(keyguardManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return secured;
    }

    public static void start(Context context) {
        if (!AndroidApiHelper.isKeyguardLocked(context, false)) {
            UnLockTaskExecutor.getInstance.execute();
        } else {
            Intent intent = new Intent(context, JustGo.class);
            // NEW_TASK is needed because context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
