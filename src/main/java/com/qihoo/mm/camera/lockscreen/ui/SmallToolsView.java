package com.qihoo.mm.camera.lockscreen.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.wallpaper.LockWallpaperController;

/**
 * The small tools under the lock screen clock: screen brightness (low, middle, full in turn, set
 * through ChangeBrightness) and a new wallpaper.
 */
public class SmallToolsView extends LinearLayout implements View.OnClickListener {
    private static final int[] BRIGHTNESS = {30, 128, 255};
    private int brightnessIndex;
    private LockWallpaperController wallpaperController;
    private View rootView;

    public SmallToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        inflate(getContext(), R.layout.lock_screen_small_tools, this);
        findViewById(R.id.tool_brightness).setOnClickListener(this);
        findViewById(R.id.tool_wallpaper).setOnClickListener(this);
    }

    /** Called once the lock screen is laid out: the tools come in from below. */
    public void onLayoutReady() {
        setTranslationY(getHeight());
        animate().translationY(0).setDuration(300).start();
    }

    public void setScreenUtils(LockWallpaperController controller) {
        wallpaperController = controller;
    }

    public void setRootView(View view) {
        rootView = view;
    }

    public void release() {
        wallpaperController = null;
        rootView = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tool_brightness) {
            brightnessIndex = (brightnessIndex + 1) % BRIGHTNESS.length;
            getContext().startActivity(new Intent(getContext(), ChangeBrightness.class)
                    .putExtra("light", BRIGHTNESS[brightnessIndex]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (v.getId() == R.id.tool_wallpaper && wallpaperController != null && rootView != null) {
            wallpaperController.setBackgroundView(rootView);
            wallpaperController.setType(wallpaperController.manualType);
            wallpaperController.refreshWhenOnline();
        }
    }
}
