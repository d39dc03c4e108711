package com.qihoo.mm.camera.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerManagerTest {

    /** The device's media table: its photos (path, width, height, date taken); no videos. */
    public static class FakeMedia extends ContentProvider {
        public static Object[][] photos;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "width", "height", "datetaken"});
            if (uri.toString().contains("images")) {
                for (Object[] row : photos) {
                    c.addRow(row);
                }
            }
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private final List<List<MediaItem>> loads = new ArrayList<>();

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMedia.photos = new Object[][]{
                {"/sdcard/DCIM/a.jpg", 800, 600, 2000L},
                {"/sdcard/DCIM/b.jpg", 800, 600, 1000L},
                {"/sdcard/DCIM/icon.png", 100, 100, 500L}};
        Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
        ListenerManager.getInstance().addListener(new AlbumListener() {
            @Override
            public void onGroupsLoaded(List<MediaItem> all, List<MediaItem> camera, List<MediaItem> rows,
                                       List<AlbumSection> albums, List<PhotoBean> photos) {
                loads.add(new ArrayList<>(all));
            }
        });
    }

    private List<MediaItem> awaitLoad(int count) throws InterruptedException {
        for (int i = 0; i < 2000 && loads.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loads.size() >= count);
        return loads.get(loads.size() - 1);
    }

    @Test
    public void mediaBroadcastRemovesADeletedPhoto() throws Exception {
        ListenerManager.getInstance().loadPhotos();
        List<MediaItem> all = awaitLoad(1);
        // Images under 150x150 are left out.
        assertEquals(2, all.size());
        assertEquals("/sdcard/DCIM/a.jpg", all.get(0).getMediaPath());

        ListenerManager.getInstance().sendMediaBroadcast(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/a.jpg", true);
        all = awaitLoad(2);
        assertEquals(1, all.size());
        assertEquals("/sdcard/DCIM/b.jpg", all.get(0).getMediaPath());
    }
}
