package com.qihoo.mm.camera.ui.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.body.view.BodySelectFitLayout;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BodyBeautyActivityTest {

    private BeautySelectActivity hub;
    private BodySelectFitLayout image;

    /** Opens the hub on a 300x450 photo and, from it, the body reshape tool. */
    private BodyBeautyActivity open() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "body.jpg");
        Bitmap picture = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        FileOutputStream out = new FileOutputStream(photo);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BeautySelectActivity.class)
                .putExtra("img_path", photo.getPath());
        hub = Robolectric.buildActivity(BeautySelectActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        image = (BodySelectFitLayout) hub.findViewById(R.id.img_layout);
        hub.findViewById(R.id.body_view).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        BodyBeautyActivity body = Robolectric.buildActivity(BodyBeautyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return body;
    }

    @Test
    public void completeSendsTheReshapedPictureBackToTheHub() throws Exception {
        BodyBeautyActivity body = open();
        Bitmap before = image.getSrcBitmap();
        body.findViewById(R.id.complete).performClick();
        assertTrue(body.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        // The hub now shows the tool's picture, fitted at the photo's shape, and asks before leaving.
        Bitmap after = image.getSrcBitmap();
        assertFalse(before == after);
        assertEquals(1.5f, after.getHeight() / (float) after.getWidth(), 0.02f);
        hub.onBackPressed();
        assertFalse(hub.isFinishing());
        // The first back closes the guide; the next asks. Its buttons are Cancel, which leaves
        // without saving, and Save.
        hub.onBackPressed();
        TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("This photo is not saved. Save it?", ask.getText().toString());
    }

    @Test
    public void backLeavesWithoutAResult() throws Exception {
        BodyBeautyActivity body = open();
        Bitmap before = image.getSrcBitmap();
        body.findViewById(R.id.back).performClick();
        assertTrue(body.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, image.getSrcBitmap());
    }
}
