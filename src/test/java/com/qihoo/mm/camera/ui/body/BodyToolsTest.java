package com.qihoo.mm.camera.ui.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.collage.result.SaveImageResultActivity;
import com.qihoo.mm.camera.ui.body.view.BodySelectFitLayout;
import com.qihoo.mm.camera.ui.body.view.SketchType;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyToolsTest {

    @Test
    public void aToolsResultComesBackToTheHubWhichSavesIt() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "body.jpg");
        Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        FileOutputStream out = new FileOutputStream(photo);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        Intent start = new Intent(RuntimeEnvironment.getApplication(), BeautySelectActivity.class)
                .putExtra("img_path", photo.getPath());
        BeautySelectActivity hub = Robolectric.buildActivity(BeautySelectActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BodySelectFitLayout image = (BodySelectFitLayout) hub.findViewById(R.id.img_layout);
        Bitmap before = image.getSrcBitmap();
        assertEquals(300, before.getWidth());

        // The leg tool opens with the hub's picture and stretches height.
        hub.findViewById(R.id.leg_view).performClick();
        Intent legIntent = shadowOf(hub).getNextStartedActivity();
        assertEquals(SketchType.Height, legIntent.getSerializableExtra("sketch_type"));
        SketchActivity leg = Robolectric.buildActivity(SketchActivity.class, legIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        leg.findViewById(R.id.complete).performClick();
        assertTrue(leg.isFinishing());

        // Its result replaces the hub's picture, so leaving now asks first.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, image.getSrcBitmap());
        hub.onBackPressed();
        assertFalse(hub.isFinishing());
        hub.findViewById(R.id.back).performClick();
        assertFalse(hub.isFinishing());

        hub.findViewById(R.id.complete).performClick();
        Intent save = shadowOf(hub).getNextStartedActivity();
        assertEquals(SaveImageResultActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(SaveImageType.Body, save.getSerializableExtra("save_type"));
        assertEquals(image.getSrcBitmap().getWidth(), SaveImageResultActivity.sourceBitmap.getWidth());
    }
}
