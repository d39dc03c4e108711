/*
 * A common Activity base with no added behavior, which the lock screen activities extend.
 */
package com.seltarix.lockscreen.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
