package com.qihoo.mm.camera.ui.scanpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.ListenerManagerTest;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanPictureActivityTest {

    @Test
    public void deletesTheShownPhotoAndEditsTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            File f = new File(app.getExternalFilesDir(null), "p" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            paths[i] = f.getPath();
        }
        // The photos are rows of the device's media table, newest first.
        ListenerManagerTest.FakeMedia.photos = new Object[][]{
                {paths[0], 200, 200, 3000L}, {paths[1], 200, 200, 2000L}, {paths[2], 200, 200, 1000L}};
        Robolectric.setupContentProvider(ListenerManagerTest.FakeMedia.class, MediaStore.AUTHORITY);
        // The gallery hands the viewer its photo list: the album entry, a date title, then the photos.
        Intent open = new Intent(app, PhotosActivity.class).putExtra("keyFromWhichPage", PhotoFromType.FROM_CAMERA);
        PhotosActivity gallery = Robolectric.buildActivity(PhotosActivity.class, open).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.main_recyclerview);
        for (int i = 0; i < 2000 && (grid.getAdapter() == null || grid.findViewHolderForAdapterPosition(3) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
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
        // The delete's media broadcast has also taken the photo out of the gallery's list.
        assertFalse(new File(paths[1]).exists());
        assertEquals("2/2", counter.getText().toString());

        viewer.findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(paths[2], edit.getStringExtra("image_path"));
    }
}
