/*
 * Starts the app lock activities, each through an explicit Intent that carries its parameters as
 * extras. Every start sets FLAG_ACTIVITY_NEW_TASK, so callers can pass a non-Activity context such
 * as the application context. The two password starters override the requested type when the
 * stored password mode is 0. startLoginOrGuide chooses between the password screen and the guide
 * depending on whether a password is set.
 */
package com.qihoo.mm.camera.applock.helper;

import android.content.Context;
import android.content.Intent;

import com.qihoo.mm.camera.applock.instance.ApplockInstancePasswordActivity;
import com.qihoo.mm.camera.applock.ui.AppLockGuideActivity;
import com.qihoo.mm.camera.applock.ui.AppLockListActivity;
import com.qihoo.mm.camera.applock.ui.AppLockPasswordActivity;
import com.qihoo.mm.camera.applock.ui.AppLockScanningActivity;
import com.qihoo.mm.camera.applock.ui.ApplockQuestionActivity;
import com.qihoo.mm.camera.applock.ui.ApplockSettingActivity;
import com.qihoo.security.library.applock.settings.AppLockSettings;
import com.qihoo.security.library.applock.util.AppLockUtil;

public class AppLockNavigator {

    /**
     * Starts the app lock setting activity.
     */
    public static void startSettingActivity(Context context) {
        Intent intent = new Intent(context, ApplockSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Jump to set password question activity.
     */
    public static void startQuestionActivity(Context context,int oprateType,boolean fromSetting) {
        Intent intent = new Intent(context, ApplockQuestionActivity.class);
        // The target activity reads these extras back by their key strings, so renaming a key here
        // also means renaming it where it is read.
        intent.putExtra("oprate_type", oprateType);
        intent.putExtra("from_setting", fromSetting);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts UnLock activity.
     */
    public static void startPasswordActivity(Context context, AppLockPasswordActivity.PasscodeType passcodeType,
            String pkgName, boolean switcherFlag, boolean fromLockedAppTextPasswrod) {
        // In password mode 0 the caller's type and flag are ignored, and the screen opens as
        // TEXT_RESET with switcher_flag true.
        if (0 == AppLockSettings.getPasswordMode(context)) {
            passcodeType = AppLockPasswordActivity.PasscodeType.TEXT_RESET;
            switcherFlag = true;
        }

        Intent intent = new Intent(context, AppLockPasswordActivity.class);
        intent.putExtra("passcode_type", passcodeType);
        intent.putExtra("pkg_name", pkgName);
        intent.putExtra("switcher_flag", switcherFlag);
        intent.putExtra("from_locked_app_text_passwrod", fromLockedAppTextPasswrod);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the password screen in UNLOCK_SELF mode with no package name extra, and it skips the
     * password mode check that startPasswordActivity applies.
     */
    public static synchronized void startUnlockSelf(Context context) {
        Intent intent = new Intent(context, AppLockPasswordActivity.class);
        intent.putExtra("passcode_type", AppLockPasswordActivity.PasscodeType.UNLOCK_SELF);
        intent.putExtra("switcher_flag", false);
        intent.putExtra("from_locked_app_text_passwrod", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts UnLock activity.
     */
    public static void startInstancePasswordActivity(Context context,
            AppLockPasswordActivity.PasscodeType passcodeType, String pkgName, boolean switcherFlag,
            boolean fromLockedAppTextPasswrod,boolean fromAppLock) {
        // Follows the same password mode rule as startPasswordActivity, but it targets the
        // instance password activity and also carries from_app_lock.
        if (0 == AppLockSettings.getPasswordMode(context)) {
            passcodeType = AppLockPasswordActivity.PasscodeType.TEXT_RESET;
            switcherFlag = true;
        }

        Intent intent = new Intent(context, ApplockInstancePasswordActivity.class);
        intent.putExtra("passcode_type", passcodeType);
        intent.putExtra("pkg_name", pkgName);
        intent.putExtra("switcher_flag", switcherFlag);
        intent.putExtra("from_locked_app_text_passwrod", fromLockedAppTextPasswrod);
        intent.putExtra("from_app_lock", fromAppLock);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startLoginOrGuide(Context context) {
        // With a password set, this requests the LOGIN screen with an empty package name and both
        // flags false; the password mode rule can still turn that request into TEXT_RESET.
        if (AppLockUtil.isPasswordSet(context))
            startPasswordActivity(context, AppLockPasswordActivity.PasscodeType.LOGIN, "", false, false);
        else
            startGuideActivity(context);
    }

    /**
     * Starts applist activity.
     *
     * @param isBackHome the flag of back home.
     */
    public static void startAppListActivity(Context context, boolean isBackHome) {
        Intent intent = new Intent(context, AppLockListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_back_home", isBackHome);
        context.startActivity(intent);
    }

    public static void startScanningActivity(Context context) {
        Intent scanningIntent = new Intent(context, AppLockScanningActivity.class);
        // MULTIPLE_TASK together with NEW_TASK starts the scanning screen in a new task even when
        // an existing task already holds it.
        scanningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(scanningIntent);
    }

    /**
     * Starts Guide activity.
     */
    public static void startGuideActivity(Context context) {
        context.startActivity(createGuideIntent(context));
    }

    /**
     * Kept separate so that a caller can take the Intent itself; startGuideActivity launches it
     * unchanged.
     */
    public static Intent createGuideIntent(Context context) {
        Intent intent = new Intent(context, AppLockGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
