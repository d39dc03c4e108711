package com.qihoo.mm.camera.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwapFaceEditActivityTest {

    private static void jpeg(File file, int w, int h) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void aCapturedPhotoWithNoFaceIsRefusedAndDroppedOnLeaving() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File photo = new File(dir, "shot.jpg");
        jpeg(photo, 120, 160);
        File face = new File(dir, "faces_7");
        face.mkdirs();
        jpeg(new File(face, "face.jpg"), 100, 100);
        FileOutputStream json = new FileOutputStream(new File(face, "face.json"));
        json.write("{\"landmarks\":[30,40,70,40,50,70],\"face_bounds\":[20,20,80,90]}".getBytes("UTF-8"));
        json.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwapFaceEditActivity.class)
                .putExtra("extras_from", 1).putExtra("extras_picture_path", photo.getPath())
                .putExtra("extras_face_swap_entity_id", "faces_7")
                .putExtra("extras_face_swap_entity_path", face.getPath());
        SwapFaceEditActivity editor = Robolectric.buildActivity(SwapFaceEditActivity.class, intent).setup().visible().get();
        // The engine looks for a face in the photo in the background; the stand-in finds none.
        for (int i = 0; i < 2000 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, editor.findViewById(R.id.loading).getVisibility());
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(editor.getString(R.string.face_swap_face_not_recognized),
                ((TextView) failed.findViewById(R.id.dialog_message)).getText().toString());

        // Leaving without saving drops the captured photo.
        failed.dismiss();
        TapOnScreen.tap(editor.findViewById(R.id.back));
        TapOnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_no));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(editor.isFinishing());
        assertFalse(photo.exists());
    }
}
