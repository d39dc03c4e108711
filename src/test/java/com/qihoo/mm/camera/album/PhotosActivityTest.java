package com.qihoo.mm.camera.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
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
public class PhotosActivityTest {

    private File older;
    private File newer;

    private File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return f;
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        newer = photo("newer.jpg");
        older = photo("older.jpg");
        ListenerManagerTest.FakeMedia.photos = new Object[][]{
                {newer.getPath(), 200, 200, 2000L}, {older.getPath(), 200, 200, 1000L}};
        Robolectric.setupContentProvider(ListenerManagerTest.FakeMedia.class, MediaStore.AUTHORITY);
    }

    private RecyclerView loadedGrid(PhotosActivity gallery) throws InterruptedException {
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.main_recyclerview);
        for (int i = 0; i < 2000 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() < 4); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The photos are laid out on the screen.
        for (int i = 0; i < 2000 && grid.findViewHolderForAdapterPosition(3) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    @Test
    public void showsThePhotosByDateAndOpensOneInTheEditor() throws Exception {
        PhotosActivity gallery = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        RecyclerView grid = loadedGrid(gallery);
        // The album entry, one date title, then the photos newest first.
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer.getPath(), edit.getStringExtra("image_path"));
    }

    @Test
    public void aLongPressSelectsAndDeleteRemovesTheFile() throws Exception {
        PhotosActivity gallery = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        RecyclerView grid = loadedGrid(gallery);
        grid.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.more_select_actionbar).getVisibility());

        gallery.findViewById(R.id.select_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's buttons take the tap after their ripple.
        View yes = confirm.findViewById(R.id.button_yes);
        yes.layout(0, 0, 100, 48);
        long now = SystemClock.uptimeMillis();
        yes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        yes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The delete thread ends by messaging the main thread, which leaves select mode.
        View actionBar = gallery.findViewById(R.id.more_select_actionbar);
        for (int i = 0; i < 2000 && actionBar.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(View.GONE, actionBar.getVisibility());
    }
}
