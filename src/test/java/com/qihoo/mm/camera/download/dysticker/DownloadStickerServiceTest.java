package com.qihoo.mm.camera.download.dysticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.download.dysticker.bean.DynStickerGroup;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.download.dysticker.db.DownloadItemStore;
import com.qihoo.mm.camera.download.dysticker.db.DynStickerItemStore;
import com.qihoo.mm.camera.loader.remote.StorePaths;
import com.qihoo.mm.camera.sticker.fetch.StickerFetcher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadStickerServiceTest {
    private List<DynStickerGroup> groups;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        StickerFetcher.fetchStickerGroups(new StickerFetcher.StickerCallback() {
            @Override
            public void onResult(List<DynStickerGroup> result) {
                groups = result;
            }

            @Override
            public void onUpdate(List<DynStickerGroup> result) {
                groups = result;
            }
        });
        for (int i = 0; i < 1500 && groups == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void fetchedStickerIsQueuedDownloadedAndUnpacked() throws Exception {
        // the "new" group the store puts first, then the fetched one
        assertEquals("dys_set_1", groups.get(groups.size() - 1).setId);
        assertEquals(0, DynStickerItemStore.findItem("dyn_cat").downloadStatus);

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        DownloadStickerService.startDownload("dyn_cat");
        Robolectric.buildService(DownloadStickerService.class, sent()).create().startCommand(0, 1);
        for (int i = 0; i < 1500 && DynStickerItemStore.findItem("dyn_cat").downloadStatus != 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DynStickerItem item = DynStickerItemStore.findItem("dyn_cat");
        assertEquals(4, item.downloadStatus);
        assertTrue(new File(StorePaths.getDynStickerDir(), "dyn_cat/dyn_cat.bundle").isFile());
        assertFalse(new File(item.getLocalPath()).exists());
        assertNull(DownloadItemStore.findLatestItem());
    }

    @Test
    public void failedDownloadPutsTheStickerBackToNotDownloaded() throws Exception {
        DynStickerItem item = DynStickerItemStore.findItem("dyn_cat");
        item.zipName = ApiServer.start() + "packs/missing.zip";
        DynStickerItemStore.updateItem(item);

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        DownloadStickerService.startDownload("dyn_cat");
        Robolectric.buildService(DownloadStickerService.class, sent()).create().startCommand(0, 1);
        // the worker drops the queue entry, then resets the sticker
        for (int i = 0; i < 1500 && (DownloadItemStore.findLatestItem() != null
                || DynStickerItemStore.findItem("dyn_cat").downloadStatus != 0); i++) {
            Thread.sleep(20);
        }
        assertNull(DownloadItemStore.findLatestItem());
        assertEquals(0, DynStickerItemStore.findItem("dyn_cat").downloadStatus);
    }
}
