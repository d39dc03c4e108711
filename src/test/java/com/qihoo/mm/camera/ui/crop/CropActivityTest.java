package com.qihoo.mm.camera.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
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
    public void withoutAPictureTheScreenCloses() {
        BitmapHolder.clear();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        assertTrue(crop.isFinishing());
    }
}
