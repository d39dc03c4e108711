/*
 * Base activity for the app lock screens: it paints the status bar and title bar in the lock
 * background colour and decides on each start whether to show the unlock screen. onStop updates a
 * pending-lock flag, skipNextLock lets a subclass exempt the next stop, and onStart opens the
 * unlock screen when the flag is set and AppLockUtil says locking applies.
 */
package com.qihoo.mm.camera.applock.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.applock.helper.AppLockNavigator;
import com.qihoo.security.library.applock.util.AppLockUtil;

public class AppLockBaseActivity extends BaseActivity {
    /**
     * Written only by onStop and read by onStart.
     */
    private boolean lockPending = false;
    private boolean skipLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(getResources().getColor(R.color.applock_bg_color));
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null) {
            setTitleBarBackground(new ColorDrawable(getResources().getColor(R.color.applock_bg_color)));
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Call before leaving for another screen of this app; the next stop then clears the pending
     * flag instead of flipping it.
     */
    protected void skipNextLock() {
        this.skipLock = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.skipLock) {
            this.lockPending = false;
            this.skipLock = false;
            return;
        }
        // any other stop flips the pending-lock flag
        boolean nextPending;
        // Starting from false, the first ordinary stop makes it true, the second makes it false
        // again, and a skipped stop always resets it to false.
        if (!this.lockPending) {
            nextPending = true;
        } else {
            nextPending = false;
        }
        this.lockPending = nextPending;
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean needLock = AppLockUtil.shouldLock(this);
        // Both must hold; the flag is not changed here, even after the unlock screen is opened.
        if (this.lockPending && needLock) {
            AppLockNavigator.startUnlockSelf(context);
        }
    }
}
