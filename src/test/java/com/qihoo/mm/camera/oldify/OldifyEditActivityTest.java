package com.qihoo.mm.camera.oldify;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OldifyEditActivityTest {

    @Test
    public void thePickedPhotoIsAdjustedThenGoesToTheEffects() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldifyEditActivity.class)
                .putExtra("extras_from", 2).putExtra("extras_picture_path", photo.getPath());
        OldifyEditActivity editor = Robolectric.buildActivity(OldifyEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("adjust"));
        // The engine finds the face anchors in the background.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        editor.findViewById(R.id.adjust_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("effect"));
    }
}
