package com.qihoo.mm.camera.download.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.mm.camera.api.swap.faceswap.FaceSwapGroupApi;
import com.qihoo.mm.camera.callback.ValueCallback;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapGroup;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapItemDao;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFaceSwapServiceTest {
    private List<FaceSwapGroup> groups;

    @Test
    public void fetchedFaceIsDownloadedAndUnpackedForTheEditor() throws Exception {
        ApiServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        FaceSwapGroupApi.loadFaceSwapGroups(new ValueCallback<List<FaceSwapGroup>>() {
            @Override
            public void onSuccess(List<FaceSwapGroup> result) {
                groups = result;
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
        for (int i = 0; i < 1500 && groups == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("fs_stars", groups.get(0).setId);

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        DownloadFaceSwapService.queueDownload("fs_star_1");
        Robolectric.buildService(DownloadFaceSwapService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 1500 && FaceSwapItemDao.getItem("fs_star_1").downloadStatus != 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        FaceSwapItem item = FaceSwapItemDao.getItem("fs_star_1");
        assertEquals(4, item.downloadStatus);
        assertNotNull(FaceSwapItem.parseFaceInfo(item.getUnzipDir()));

        // cancelling a downloaded face (the face manager's delete) resets it and removes its files
        DownloadFaceSwapService.cancelDownload("fs_star_1");
        Robolectric.buildService(DownloadFaceSwapService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 2);
        File dir = new File(item.getUnzipDir());
        for (int i = 0; i < 1500 && dir.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(dir.exists());
        assertEquals(0, FaceSwapItemDao.getItem("fs_star_1").downloadStatus);
    }
}
