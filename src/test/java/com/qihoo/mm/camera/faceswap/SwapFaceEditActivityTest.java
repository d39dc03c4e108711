package com.qihoo.mm.camera.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapGroupDao;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapItemDao;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    @Test
    public void aFaceDownloadedOnACategoryTabStaysInView() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        FaceSwapGroup set = new FaceSwapGroup();
        set.setId = "stars";
        FaceSwapGroupDao.saveGroups(Collections.singletonList(set));
        List<FaceSwapItem> faces = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            FaceSwapItem face = new FaceSwapItem();
            face.id = "star_" + i;
            face.setId = "stars";
            faces.add(face);
        }
        FaceSwapItemDao.saveItems(faces);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwapFaceEditActivity.class)
                .putExtra("extras_from", 2).putExtra("extras_picture_path", "/none.jpg");
        SwapFaceEditActivity editor = Robolectric.buildActivity(SwapFaceEditActivity.class, intent).setup().visible().get();
        ViewPager pager = (ViewPager) editor.findViewById(R.id.layout_swap_face_view_pager);
        for (int i = 0; i < 300 && pager.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On the stars tab (Hot, stars) a face past the screen's edge finishes downloading:
        // My Face comes first and the pages are rebuilt, with stars kept in view at that face.
        pager.setCurrentItem(1, false);
        FaceSwapItemDao.updateStatus("star_10", 4);
        for (int i = 0; i < 300 && pager.getCurrentItem() != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The stars list shows the face's selection frame on screen.
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i).findViewById(R.id.rv_swap_face_page);
            for (int c = 0; c < list.getChildCount() && list.getAdapter().getItemCount() == 12; c++) {
                View frame = list.getChildAt(c).findViewById(R.id.item_swap_face_edit_select_image);
                shown |= frame.getVisibility() == View.VISIBLE && list.getChildAt(c).getRight() <= list.getWidth();
            }
        }
        assertTrue(shown);
    }
}
