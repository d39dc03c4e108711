package com.qihoo.mm.camera.ui.scanpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.ListenerManagerTest;
import com.qihoo.mm.camera.album.PhotoBean;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanPictureActivityTest {

    @Test
    public void deletesTheShownPhotoAndEditsTheNext() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        List<PhotoBean> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            PhotoBean p = new PhotoBean();
            p.setPath(f.getPath());
            photos.add(p);
        }
        // The photos are rows of the device's media table.
        Robolectric.setupContentProvider(ListenerManagerTest.FakeMedia.class, MediaStore.AUTHORITY);
        File shown = new File(photos.get(1).getPath());
        String next = photos.get(2).getPath();
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        ScanPictureData.getInstance().setPhotos(photos);
        IntentLauncher.startScanPictureFromType(gallery, photos.get(1), EditActivity.FromType.Other, false);
        ScanPictureActivity viewer = Robolectric.buildActivity(ScanPictureActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        TextView counter = (TextView) viewer.findViewById(R.id.tv_num);
        assertEquals("2/3", counter.getText().toString());

        viewer.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View yes = confirm.findViewById(R.id.button_yes);
        yes.layout(0, 0, 100, 48);
        long now = SystemClock.uptimeMillis();
        yes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        yes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 2000 && counter.getText().toString().equals("2/3"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertFalse(shown.exists());
        assertEquals("2/2", counter.getText().toString());

        viewer.findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(next, edit.getStringExtra("image_path"));
    }
}
