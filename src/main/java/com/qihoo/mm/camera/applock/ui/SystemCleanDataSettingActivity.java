/*
 * Handles a request to clear app data in a way chosen by the start_type extra. With type 0 (the
 * default), when app lock is supported and the user setting is on, it opens the password screen in
 * CLEAR_DATA mode and finishes. Otherwise, and always for type 1 as set by start(), it shows a
 * confirmation dialog. Confirming calls ActivityManager's clearApplicationUserData through
 * reflection for a fixed package, and confirm, cancel or Back each close the dialog and finish.
 * Any other start_type shows nothing and leaves the activity open.
 */
package com.qihoo.mm.camera.applock.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.dialog.TitledMessageDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemCleanDataSettingActivity extends BaseActivity {
    private int startType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place when the base activity's
        // onCreate runs.
        needStatusBarTint = false;
        super.onCreate(savedInstanceState);
        // Must run before the branch below. Without an intent, startType keeps its default of 0.
        readStartType();
        if (startType == 0) {

            // The setting reads as true when it has never been stored, so a fresh install on a
            // supported device takes the password path.
            boolean userEnabled = SharedPrefs.getBoolean(context, "app_lock_system_clear_enabled", true);
            if (AppLockUtil.isSupported(context) && userEnabled) {
                // finish() right after starting the password screen removes this activity, so
                // returning from that screen does not land here.
                AppLockNavigator.startInstancePasswordActivity(context, AppLockPasswordActivity.PasscodeType.CLEAR_DATA, "", false, false, false);
                finish();
            } else {
                showDialog(DIALOG_DELETE_DATA);
            }
        } else if (startType == 1) {
            showDialog(DIALOG_DELETE_DATA);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void readStartType() {
        Intent intent = getIntent();
        if (intent != null) {
            startType = intent.getIntExtra("start_type", 0);
        }
    }

    /**
     * Always sends start_type 1, so onCreate goes straight to the confirmation dialog and skips
     * the password check.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SystemCleanDataSettingActivity.class);
        intent.putExtra("start_type", 1);
        context.startActivity(intent);
    }

    private static final int DIALOG_DELETE_DATA = 1;

    /**
     * Called by the showDialog(int) mechanism. Only DIALOG_DELETE_DATA is built here, and other
     * ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_DELETE_DATA:
                dialog = createDeleteDataDialog();
                break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private Dialog createDeleteDataDialog() {
        String dialogMsg = LocaleManager.getInstance().getString(R.string.app_lock_delete_data);
        String dialogTitle = LocaleManager.getInstance().getString(R.string.app_lock_delete_data_title);
        final Dialog dialog = new TitledMessageDialog(SystemCleanDataSettingActivity.this, dialogTitle, dialogMsg);
        ((TitledMessageDialog) dialog).setDialogMessage(dialogMsg);
        ((TitledMessageDialog) dialog).setButtonText(new CharSequence[]{
                LocaleManager.getInstance().getString(R.string.confirm), LocaleManager.getInstance().getString(R.string.cancel)});

        // Not cancelable, so default Back handling cannot close it. The key listener below handles
        // Back instead.
        dialog.setCancelable(false);

        ((TitledMessageDialog) dialog).setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm starts clearing the hard-coded package's data, then dismisses and
                // finishes at once without waiting for the observer callback.
                clearAppUserData("pola.cam.video.android");

                Utils.dismissDialog(dialog);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dismissDialog(dialog);
                finish();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Search is consumed and ignored. Back is consumed too, and it dismisses and
                // finishes unless ClickGuard reports a fast repeat press. Any other key returns
                // false for normal handling.
                boolean consume = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                        break;

                    case KeyEvent.KEYCODE_BACK:
                        if (!ClickGuard.isFastClick()) {
                            Utils.dismissDialog(dialog);
                            finish();
                        }
                        break;

                    default:
                        consume = false;

                }
                return consume;
            }
        });

        return dialog;
    }

    /**
     * Looks up a public method by name and parameter types on the ActivityManager's runtime class.
     * It returns null instead of throwing when the method is absent or access is refused.
     */
    private Method getMethodOrNull(ActivityManager am, String methodName,
                                   Class<?>... parameterTypes) {
        Method method = null;
        try {
            Class<?> cls = am.getClass();
            method = cls.getMethod(methodName, parameterTypes);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }

        return method;
    }

    /**
     * clearApplicationUserData with a package name and an IPackageDataObserver is not in the
     * public SDK, so it is found by reflection. If the method is missing or the call throws,
     * nothing happens and no error reaches the caller.
     */
    private void clearAppUserData(String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Method clearApplicationUserData = getMethodOrNull(am, "clearApplicationUserData",
                String.class, IPackageDataObserver.class);
        if (clearApplicationUserData != null) {
            try {
                clearApplicationUserData.invoke(am, packageName, new ClearDataObserver());
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Observer handed to the clear call. Its completion callback ignores both the package name and
     * the success flag.
     */
    class ClearDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {

        }
    }

}
