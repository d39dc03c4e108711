package com.qihoo.mm.camera.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.ui.crop.view.CropView;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void okWritesTheChosenRatioAsAJpegAndReturnsItsPath() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        CropActivity.start(editor, picture, 1);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The second ratio of the list is 1:1; the crop area must have room for its frame.
        ((RecyclerView) crop.findViewById(R.id.recycler_view)).getChildAt(1).performClick();

        crop.findViewById(R.id.ok).performClick();
        for (int i = 0; i < 2000 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity shadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("path");
        assertTrue(path.startsWith(CameraStorage.getCroppedDir() + File.separator));
        FileInputStream in = new FileInputStream(path);
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        // A square from the middle of the 800x600 picture, at its full height.
        assertEquals(600, saved.getWidth());
        assertEquals(600, saved.getHeight());
    }

    @Test
    public void draggingTheWheelOneTickRightTurnsThePictureOneDegreeBack() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        CropActivity.start(editor, Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), 1);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(editor).getNextStartedActivity())
                .setup().get();
        TapOnScreen.tap(crop.findViewById(R.id.roate_btn_layout));
        View wheel = crop.findViewById(R.id.rotate_scroll_wheel);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f;
        // The wheel spaces its ticks a 22nd of its width apart.
        float tick = wheel.getWidth() / 22f;
        long t = SystemClock.uptimeMillis();
        View window = wheel.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + tick, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + tick, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        float[] m = new float[9];
        ((CropView) crop.findViewById(R.id.cropImageView)).getCropImageView().getImageMatrix().getValues(m);
        assertEquals(-1, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.01);
    }

    @Test
    public void withoutAPictureTheScreenCloses() {
        BitmapHolder.clear();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        assertTrue(crop.isFinishing());
    }
}
