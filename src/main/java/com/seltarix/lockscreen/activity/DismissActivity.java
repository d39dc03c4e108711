/*
 * A short-lived activity shown over the lock screen that closes itself once told to. The triggers
 * are a false "show" extra, the shared DismissState flag, a touch-down, or the package-local
 * broadcast sent by sendDismissBroadcast. sendDismissBroadcast sets the flag before broadcasting,
 * so an instance created or re-launched afterwards also finishes at once. Window transitions are
 * turned off both on create and on finish.
 */
package com.seltarix.lockscreen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DismissActivity extends BaseActivity {

    /**
     * The action string used both by the receiver's filter and by sendDismissBroadcast.
     */
    private static String finishAction = "dismiss_finish_self";
    private FinishReceiver finishReceiver;
    /**
     * Several triggers can fire, so this guard lets finish() run at most once.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isShow = getIntent().getBooleanExtra("show", false);
        boolean hasPassword = getIntent().getBooleanExtra("has_sys_pwd", false);
        /*
         * 无系统密码或 SDK 23 以下时解除锁屏
         */
        if (!hasPassword || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        disableTransition(this);
        // The receiver is registered here and unregistered in onDestroy.
        if (finishReceiver == null) {
            finishReceiver = new FinishReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(finishAction);
            registerReceiver(finishReceiver, intentFilter);
        }
        boolean isDismissed = DismissState.getInstance().isDismissed();
        // The check runs after the receiver is registered, so a broadcast after this point still
        // closes the activity.
        if (!isShow || isDismissed) {
            finishSelf();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        // Any touch-down reaching the activity closes it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finishSelf();
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isShow = intent.getBooleanExtra("show", false);
        boolean hasPassword = getIntent().getBooleanExtra("has_sys_pwd", false);

        boolean isDismissed = DismissState.getInstance().isDismissed();
        if (!isShow || isDismissed) {
            finishSelf();
        }
    }

    private void finishSelf() {
        if (!finished) {
            finished = true;
            finish();
            disableTransition(this);
        }
    }

    /**
     * Returns false for a null context or when sending throws. True means only that the broadcast
     * was handed to the system, not that any activity finished. setPackage limits delivery to this
     * app's own package.
     */
    public static boolean sendDismissBroadcast(Context context) {
        boolean isSuccess = false;
        if (context != null) {
            DismissState.getInstance().setDismissed(true);
            long timestamp = System.currentTimeMillis();
            try {
                Intent intent = new Intent(finishAction);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * A process-wide flag read by every DismissActivity on create and on new intent.
     */
    public static class DismissState {
        private static DismissState ourInstance = null;

        private boolean dismissed = false;

        public static DismissState getInstance() {
            if (ourInstance == null) {
                synchronized (DismissState.class) {
                    ourInstance = new DismissState();
                }
            }
            return ourInstance;
        }

        public synchronized void setDismissed(boolean dismissed) {
            this.dismissed = dismissed;
        }

        public synchronized boolean isDismissed() {
            return this.dismissed;
        }
    }

    /**
     * Calls overridePendingTransition reflectively. Any failure is swallowed, which leaves the
     * default animation in place.
     */
    private void disableTransition(Context context) {
        int mSdkVersion = Build.VERSION.SDK_INT;
        try {
            if (mSdkVersion >= Build.VERSION_CODES.ECLAIR) {
                Method method = null;
                method = context.getClass().getMethod("overridePendingTransition",
                        int.class, int.class);
                if (method != null) {
                    method.invoke(context, -1, -1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * An inner receiver, so it finishes the enclosing instance when the action matches.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (finishAction.equals(action)) {
                    finishSelf();
                }
            }
        }
    }
}
