package com.qihoo.mm.camera.collage.pick.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.AlbumSection;
import com.qihoo.mm.camera.album.MediaItem;
import com.qihoo.mm.camera.album.PhotoBean;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotosActivityTest {

    private static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.createNewFile();
        return f;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void missingPhotosAreDroppedAndThePickedOnesReturnToTheCaller() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        String kept = photo("kept.jpg").getPath();
        String picked = photo("picked.jpg").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotosActivity.class)
                .putExtra("target_photos", new String[]{kept, "/nowhere/gone.jpg", null})
                .putExtra("focus_index", -1);
        ActivityController<SelectPhotosActivity> controller = Robolectric.buildActivity(SelectPhotosActivity.class, intent).setup().visible();
        SelectPhotosActivity select = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View next = select.findViewById(R.id.select_bottom_next);
        // One photo is still on disk, so the caller may go on at once.
        assertTrue(next.isEnabled());

        // A photo tapped in the grid fills the first empty slot (the one whose photo was gone).
        PhotoBean bean = new PhotoBean();
        bean.setPath(picked);
        select.onPhotoClick(null, bean, 5);
        TapOnScreen.tap(next);

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertArrayEquals(new String[]{kept, picked, null},
                shadowOf(select).getResultIntent().getStringArrayExtra("select_photos_result"));
    }

    @Test
    public void withNothingOnDiskNextStaysDisabled() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotosActivity.class)
                .putExtra("target_photos", new String[]{"/nowhere/a.jpg", "/nowhere/b.jpg"});
        SelectPhotosActivity select = Robolectric.buildActivity(SelectPhotosActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(select.findViewById(R.id.select_bottom_next).isEnabled());
        assertFalse(select.isFinishing());
    }

    @Test
    public void emptyingTheGridDropsItsRows() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotosActivity.class)
                .putExtra("target_photos", new String[]{"/nowhere/a.jpg"});
        SelectPhotosActivity select = Robolectric.buildActivity(SelectPhotosActivity.class, intent).setup().visible().get();
        MediaItem<Object> title = new MediaItem<>();
        title.setData("2020-01-01");
        AlbumSection album = new AlbumSection();
        album.setSectionItems(Arrays.<MediaItem>asList(title));
        album.setDataSize(1);
        select.updateAlbums(Collections.singletonList(album));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = select.findViewById(R.id.select_photo_recyclerview);
        assertEquals(1, grid.getChildCount());

        ((PhotoAdapter) grid.getAdapter()).setItems(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getChildCount());
    }
}
