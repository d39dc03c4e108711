package com.qihoo.mm.camera.applock.instance;

import com.qihoo.mm.camera.applock.ui.AppLockPasswordActivity;

/**
 * The passcode screen in a task of its own, for the system's "manage space" entry of the app.
 */
public class ApplockInstancePasswordActivity extends AppLockPasswordActivity {
}
