/*
 * Base activity that keeps the application context from AppContextHolder and reports each create
 * and destroy to ActivityTracker. Reports are keyed by the class's simple name and the Class
 * object's hash code, which is the same for every instance of a subclass.
 */
package com.qihoo.mm.camera.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.qihoo.mm.camera.ActivityTracker;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class BaseSimpleActivity extends Activity {
    protected Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContextHolder.getContext();
        ActivityTracker.onActivityCreated(this.getClass().getSimpleName(), this.getClass().hashCode());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.onActivityDestroyed(this.getClass().getSimpleName(), this.getClass().hashCode());
    }
}
