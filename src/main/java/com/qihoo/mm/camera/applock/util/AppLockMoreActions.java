package com.qihoo.mm.camera.applock.util;

import android.content.Context;

import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.mm.camera.applock.ui.AppLockPasswordActivity;

/**
 * The lock list's "more" menu: the app lock settings, behind the passcode.
 */
public class AppLockMoreActions {
    public static void open(Context context) {
        AppLockNavigator.startPasswordActivity(context, AppLockPasswordActivity.PasscodeType.SETTING, "", false, false);
    }
}
