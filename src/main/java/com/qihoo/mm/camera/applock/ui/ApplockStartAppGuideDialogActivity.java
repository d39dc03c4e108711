/*
 * Hosts a single managed dialog, id 1, that offers to open the app-lock guide. Confirm starts the
 * guide activity, while cancel or back only close the dialog. Every path out of the dialog also
 * finishes the activity. Each onCreate also increments the counter kept by AppLockGuidePrefs.
 */
package com.qihoo.mm.camera.applock.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.helper.AppLockGuidePrefs;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.dialog.SimpleDialog;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo360.common.utils.Utils;
import com.qihoo360.mobilesafe.util.ClickGuard;

/**
 * 打开applock项目时弹出的gudie
 */
public class ApplockStartAppGuideDialogActivity extends BaseSimpleActivity {
    private String targetPackage; //要打开的applock区内的应用包名


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
        // showDialog(1) goes through onCreateDialog, which builds the dialog once per activity;
        // later calls show the same cached instance.
        showDialog(1);
        recordGuideShown();
    }

    private void recordGuideShown() {
        AppLockGuidePrefs.setNoEnableTimes(AppLockGuidePrefs.getNoEnableTimes() + 1);
    }

    private void readIntent(Intent intent) {
        if (null != intent) {
            targetPackage = intent.getStringExtra("pkg");
        }
        showDialog(1);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            // id 1 is the start-app guide dialog
            case 1:
                dlg = createDialog();
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    /**
     * Built non-cancelable, so only the two buttons and the key listener can close it, and each of
     * them also finishes the activity.
     */
    private Dialog createDialog() {
        final SimpleDialog dialog = new SimpleDialog(this);
        dialog.inflateContent(
                R.layout.applock_startapp_guide_layout);
        dialog.setDialogTitle(R.string.applock);
        dialog.setButtonText(new CharSequence[]{LocaleManager.getInstance().getString(R.string.confirm),
                LocaleManager.getInstance().getString(R.string.cancel)});
        dialog.setCancelable(false);
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLockNavigator.startGuideActivity(appContext);
                Utils.dismissDialog(dialog);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.dismissDialog(dialog);
                finish();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back closes the dialog and the activity unless ClickGuard.isFastClick() reports
                // a repeat; search is consumed and ignored; other keys return false for default
                // handling.
                boolean result = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (!ClickGuard.isFastClick()) {
                            Utils.dismissDialog(dialog);
                            finish();
                        }
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        break;

                    default:
                        result = false;
                }
                return result;
            }
        });
        return dialog;
    }

}
