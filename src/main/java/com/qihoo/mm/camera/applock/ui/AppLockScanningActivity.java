/*
 * Shows an app-lock scanning view full screen with no title bar, and reports one stat when it
 * opens. The protect button reports a second stat, starts the login-or-guide flow and closes this
 * screen; the close button just closes it.
 */
package com.qihoo.mm.camera.applock.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.applock.view.AppLockScanningView;
import com.qihoo.mm.camera.support.StatsReporter;

public class AppLockScanningActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate, like the password screen's, so
        // base-class setup sees them.
        needStatusBarTint = true;
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        AppLockScanningView scanningView = new AppLockScanningView(this);
        scanningView.setScanningViewCallback(new AppLockScanningView.ScanningViewCallback() {
            @Override
            public void onCloseClicked() {
                finish();
            }

            @Override
            public void onProtectNowClicked() {
                StatsReporter.report(25033);
                AppLockNavigator.startLoginOrGuide(context);
                finish();
            }
        });

        setContentView(scanningView);

        StatsReporter.report(25032);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the view's close and protect buttons are the only ways to leave
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
