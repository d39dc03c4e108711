/*
 * Sets its own window's brightness to the "light" intent extra through BrightnessController, shows
 * only a zero-size view, and finishes itself 100 ms later.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.mm.camera.applock.ui.BaseSimpleActivity;
import com.qihoo360.mobilesafe.lib.powercontroler.BrightnessController;

// device的亮度控制需要通过这个activity
public class ChangeBrightness extends BaseSimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();

        View view = new View(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
        view.setLayoutParams(lp);
        setContentView(view);
        // Finishing goes through the view's message queue after a 100 ms delay rather than
        // straight away in onCreate.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChangeBrightness.this.finish();
            }
        }, 100);

        // A missing extra falls back to level 30.
        int level = getIntent().getIntExtra("light", 30);
        // 112233 leaves the brightness unchanged
        if (112233 != level) {
            BrightnessController.getInstance(context).setBrightness(getWindow(), level);
        }
    }
}
