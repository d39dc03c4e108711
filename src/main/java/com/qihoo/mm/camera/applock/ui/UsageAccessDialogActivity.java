/*
 * Sends the user to the system Usage Access settings, shows a floating hint over them, and reports
 * through EventBus whether access was granted. The first onStart, tracked by the started flag,
 * opens the settings screen and adds the overlay. When the user comes back, the next onStart
 * checks the grant, posts either the requested UsageAccessEvent or FAILED, and finishes. If app
 * lock is supported but no activity handles the settings intent, a not-supported dialog appears
 * instead, and closing it finishes the activity. The requested event type is kept in a static
 * field filled from the intent extras, and the overlay is removed on touch, the confirm button,
 * Back, a handler message or onDestroy.
 */
package com.qihoo.mm.camera.applock.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.helper.LockStateHelper;
import com.qihoo.mm.camera.dialog.TitledMessageDialog;
import com.qihoo.mm.camera.eventbus.UsageAccessEvent;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo360.mobilesafe.util.MessageHandlerWrapper;

import java.util.List;

import de.greenrobot.event.EventBus;

public class UsageAccessDialogActivity extends BaseSimpleActivity {
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    public LocaleManager localeManager = LocaleManager.getInstance();
    private boolean started = false;

    /**
     * Static, so every instance shares it and each readIntentExtras overwrites it. It holds
     * USAGE_TYPE_UNKNOW until an intent sets it.
     */
    public static UsageAccessEvent usageAccessType = UsageAccessEvent.USAGE_TYPE_UNKNOW;

    /**
     * msgId is resolved to text through LocaleManager at this point, so the intent carries the
     * finished string rather than the resource id.
     */
    public static Intent createIntent(Context context, int msgId, UsageAccessEvent usageAccessType) {
        return createIntentWithMessage(context, LocaleManager.getInstance().getString(msgId), usageAccessType);
    }

    private static Intent createIntentWithMessage(Context context, String msg, UsageAccessEvent usageAccessType) {
        Intent intent = new Intent();
        intent.setClass(context, UsageAccessDialogActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("usage_access_type", usageAccessType);
        return intent;
    }


    /**
     * Returns true if app lock is supported on the device but no activity
     * can handle the usage access settings intent.
     */
    public static boolean isUsageAccessMissing(Context context) {
        boolean result = false;
        // Returns false when context is null or app lock is unsupported, so requestUsageAccess
        // still tries to open the settings in those cases.
        if (context != null && LockStateHelper.isSupported(context)) {
            Intent usageAccessIntent = createUsageAccessSettingsIntent();
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(usageAccessIntent, PackageManager.MATCH_DEFAULT_ONLY);
            result = list.isEmpty();
        }
        return result;
    }

    public static Intent createUsageAccessSettingsIntent() {
        Intent usageAccessIntent = new Intent();
        // The literal action is the one Settings.ACTION_USAGE_ACCESS_SETTINGS stands for.
        usageAccessIntent.setAction("android.settings.USAGE_ACCESS_SETTINGS");
        return usageAccessIntent;
    }

    private String message;
    /**
     * Message 103 removes the overlay, and any other what value is ignored.
     */
    private final MessageHandlerWrapper handler = new MessageHandlerWrapper(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    removeFloatView();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window manager must be ready before onStart, because the first onStart may add the
        // overlay through it.
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        readIntentExtras(getIntent());

    }

    private void requestUsageAccess() {
        if (!isUsageAccessMissing(appContext)) {
            // Settings open first and the overlay is then added on top. Any exception from either
            // step is swallowed, and the activity simply waits for the next onStart.
            try {
                startActivity(createUsageAccessSettingsIntent());
                showFloatView();
                handler.sendEmptyMessage(104);
            } catch (Exception e) {

            }
        } else {
            // Id 1 is built by onCreateDialog as the not-supported dialog.
            showDialog(1);
        }
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            message = intent.getStringExtra("msg");
            // Overwrites the shared static field. A missing extra sets it to null.
            usageAccessType = (UsageAccessEvent) intent.getSerializableExtra("usage_access_type");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Trace: launch, then onStart with started false, which sets it true and opens settings.
        // The user returns, onStart sees true, checks the grant, resets the flag, posts the result
        // and finishes.
        if (!started) {
            started = true;
            requestUsageAccess();
        } else {
            boolean granted = LockStateHelper.isUsageAccessGranted(appContext);
            started = false;
            postResult(granted);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the overlay here keeps it from staying on screen after the activity is gone.
        removeFloatView();
    }

    private void postResult(boolean granted) {
        if (granted) {
            // On success the event type requested in the intent is posted on the default bus.
            // Otherwise UsageAccessEvent.FAILED is posted.
            EventBus.getDefault().post(usageAccessType);
        } else {
            EventBus.getDefault().post(UsageAccessEvent.FAILED);
        }
    }


    private void showFloatView() {
        // Inflated with no parent because it goes straight into the WindowManager, not into this
        // activity's layout.
        floatView = View.inflate(appContext, R.layout.applock_setting_access_float_view, null);
        TextView msgTv = (TextView) floatView.findViewById(R.id.msg);
        msgTv.setText(message);
        Button confirmBtn = (Button) floatView.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFloatView();
            }
        });
        // Any touch on the overlay removes it. Returning false leaves the touch unconsumed.
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                removeFloatView();
                return false;
            }
        });
        floatView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Back is consumed on both down and up, but only ACTION_UP removes the
                        // view, so one press removes it once.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            removeFloatView();
                        }
                        result = true;
                        break;
                }
                return result;
            }
        });
        // Focusable in touch mode so the overlay receives key events such as Back.
        floatView.setFocusable(true);
        floatView.setFocusableInTouchMode(true);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT puts the overlay above other apps, including the settings screen, and
        // FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows below.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager.addView(floatView, layoutParams);
    }

    private void removeFloatView() {
        try {
            // getParent is non-null only while the view is attached, so repeat calls from touch,
            // the button, Back, the handler or onDestroy do nothing once it is gone. Errors are
            // swallowed.
            if (floatView != null && floatView.getParent() != null) {
                windowManager.removeView(floatView);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancelable dialog. Any dismissal, whether the button's dismissDialog(1) or Back, finishes
     * the activity through the dismiss listener.
     */
    private Dialog createNotSupportedDialog() {
        final Dialog dialog = new TitledMessageDialog(this);
        ((TitledMessageDialog) dialog).setDialogTitle(R.string.unavailable);
        ((TitledMessageDialog) dialog).setDialogMessage(R.string.device_no_supported);
        ((TitledMessageDialog) dialog).setButtonText(new int[]{R.string.applock_confirm});
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        ((TitledMessageDialog) dialog).setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(1);
            }
        });
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 produces a dialog, and any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = createNotSupportedDialog();
                break;
        }
        return dialog;
    }
}
