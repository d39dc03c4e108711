package com.qihoo.mm.camera.oldify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.collage.result.SaveImageResultActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OldifyEditActivityTest {

    @Test
    public void thePickedPhotoIsAdjustedThenAgedThenSaved() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldifyEditActivity.class)
                .putExtra("extras_from", 2).putExtra("extras_picture_path", photo.getPath());
        OldifyEditActivity editor = Robolectric.buildActivity(OldifyEditActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("adjust"));
        // The engine looks for the face in the background, once the photo is laid out; the loading
        // view goes when it is done.
        final AtomicBoolean detected = new AtomicBoolean();
        editor.getEffectProcessor().addCallback(new BlankProcessListener() {
            @Override
            public void onFace(int[] face) {
                detected.set(true);
            }
        });
        View loading = editor.findViewById(R.id.loading);
        for (int i = 0; i < 2000 && (!detected.get() || loading.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());

        // The first-visit guide covers the photo until tapped; then Next and Save are tapped where they show.
        View next = editor.findViewById(R.id.adjust_next_btn);
        TapOnScreen.tap(next);
        // The left eye's marker, dragged where it shows below the bar, follows the finger.
        AdjustView adjust = (AdjustView) editor.findViewById(R.id.adjust_view);
        Point eye = adjust.getAnchorInfo().getLeftEye();
        int[] at = new int[2];
        View marker = editor.findViewById(R.id.eye_left_img);
        marker.getLocationInWindow(at);
        float x = at[0] + marker.getWidth() / 2f, y = at[1] + marker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            marker.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, a == MotionEvent.ACTION_DOWN ? y : y + 10, 0));
        }
        assertTrue(adjust.getAnchorInfo().getLeftEye().y > eye.y);
        TapOnScreen.tap(next);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("effect"));
        TapOnScreen.tap(editor.findViewById(R.id.iv_oldify_effect_save));
        Intent saved = null;
        for (int i = 0; i < 2000 && saved == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            saved = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(SaveImageResultActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals(200, SaveImageResultActivity.sourceBitmap.getWidth());
    }
}
