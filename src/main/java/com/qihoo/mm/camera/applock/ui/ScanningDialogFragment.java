/*
 * Shows the app lock scanning view in a dialog anchored to the bottom of the screen that covers
 * most of it and that Back or an outside touch cannot close. All setup happens in onCreateView,
 * and only when container is null, which is the case when a DialogFragment is shown as its own
 * window. That setup inflates the layout, wires the scanning view's close and protect-now
 * callbacks, makes the window transparent and sizes it. A stats event is reported when the dialog
 * view is built and another when the user chooses to protect now.
 */
package com.qihoo.mm.camera.applock.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.BaseDialogFragment;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.applock.view.AppLockScanningView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ScreenUtil;

public class ScanningDialogFragment extends BaseDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar, and R.style.App_Dialog gives the theme.
        setStyle(STYLE_NO_TITLE, R.style.App_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When a container is passed in, that container is returned as the view itself and nothing
        // is inflated or configured.
        View root = container;
        if (container == null) {
            Window window = getDialog().getWindow();
            getDialog().setCanceledOnTouchOutside(false);
            // The key listener consumes Back so the dialog stays open. Other keys return false and
            // get default handling.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            // The window's content view is passed only so the layout params resolve. attachToRoot
            // is false, so the returned view is added by the dialog, not here.
            root = (ViewGroup) inflater.inflate(R.layout.applock_scanning_dialog, (ViewGroup) window.findViewById(android.R.id.content), false);
            AppLockScanningView scanningView = (AppLockScanningView) root.findViewById(R.id.viewAppLockScanningView);
            scanningView.setScanningViewCallback(new AppLockScanningView.ScanningViewCallback() {
                @Override
                public void onCloseClicked() {
                    dismiss();
                }

                @Override
                public void onProtectNowClicked() {
                    // Starts the login or guide flow, closes the dialog, then reports the tap as a
                    // stats event.
                    AppLockNavigator.startLoginOrGuide(getActivity());
                    dismiss();
                    StatsReporter.report(25031);
                }
            });
            // Both the window and the root view are made transparent, so only what the scanning
            // view draws shows through.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            root.setBackgroundColor(getResources().getColor(R.color.transparent));

            WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
            int height = ScreenUtil.getScreenHeight();
            //默认显示位置
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height is 1 − 0.15625 = 0.84375 of the screen. On a 1920 px screen that gives
            // 1620 px, leaving 300 px clear above a full-width dialog pinned to the bottom.
            params.height = (int) (height * (1 - 0.15625));
            window.setAttributes(params);
            // A stats event is reported each time the dialog view is built this way.
            StatsReporter.report(25030);
        }
        return root;
    }

}
