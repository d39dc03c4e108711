package com.qihoo.mm.camera.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumAdapterTest {

    private PhotoAlbumAdapter adapter;
    private List<MediaItem> rows;

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        rows = new ArrayList<>();
        MediaItem title = new MediaItem();
        title.setData("2026-12-16");
        rows.add(title);
        for (int i = 0; i < 2; i++) {
            PhotoBean photo = new PhotoBean();
            photo.setPath("/sdcard/DCIM/p" + i + ".jpg");
            MediaItem item = new MediaItem();
            item.setData(photo);
            rows.add(item);
        }
        adapter = new PhotoAlbumAdapter(RuntimeEnvironment.getApplication(), rows, new ArrayList<MediaItem>());
    }

    private RecyclerView.ViewHolder holder(int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        return adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
    }

    @Test
    public void longPressStartsSelectionAndTapsToggleIt() {
        // Row 0 is the album entry and row 1 the date title: neither is media.
        assertNull(adapter.getItem(0));
        assertNull(adapter.getItem(1));
        assertEquals("/sdcard/DCIM/p0.jpg", adapter.getItemPath(adapter.getItem(2)));

        // A tap outside selection mode selects nothing.
        adapter.toggleSelection(holder(2), false, false, 2, 2);
        assertTrue(adapter.getSelectedItems().isEmpty());

        adapter.startSelection(holder(2), false, false, 2, 2);
        adapter.toggleSelection(holder(3), false, false, 3, 3);
        assertEquals(2, adapter.getSelectedItems().size());
        adapter.toggleSelection(holder(2), false, false, 2, 2);
        assertEquals(1, adapter.getSelectedItems().size());
        assertSame(rows.get(2), adapter.getSelectedItems().get(0));

        // The title row cannot be selected, and leaving selection mode clears the marks.
        adapter.toggleSelection(holder(1), false, false, 1, 1);
        assertEquals(1, adapter.getSelectedItems().size());
        adapter.setSelectionMode(false);
        assertTrue(adapter.getSelectedItems().isEmpty());
    }
}
