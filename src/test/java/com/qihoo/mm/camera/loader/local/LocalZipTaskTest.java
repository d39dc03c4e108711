package com.qihoo.mm.camera.loader.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.mm.camera.VersionConfig;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.local.LocalFaceSwapItems;
import com.qihoo.mm.camera.filterdata.FilterDao;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalZipTaskTest {

    private static boolean allLoaded() {
        for (LocalZipType type : LocalZipType.values()) {
            if (SharedPrefs.getLastVersion(type) != type.currVersion) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void everyBundledPackIsUnpackedAndRegisteredByItsTask() throws Exception {
        // the tasks LocalZipInitializer runs at the app's first start (once per process, so they
        // are run here for this test's fresh app data)
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        for (LocalZipType type : LocalZipType.values()) {
            if (type != LocalZipType.COLLAGE_TEMPLATE) {
                new LocalZipTask(type).run();
            }
        }
        LocalZipInitializer.loadCollageTemplates();
        for (int i = 0; i < 300 && !allLoaded(); i++) {
            Thread.sleep(20);
        }
        for (LocalZipType type : LocalZipType.values()) {
            assertEquals(type.toString(), VersionConfig.versions[type.ordinal()], SharedPrefs.getLastVersion(type));
        }
        assertNotNull(FilterDao.findByFilterId("blank_camera"));
        assertNotNull(FilterDao.findByFilterId("f_fresh"));
        assertTrue(StickerDatabase.isThemeAdded("t_basic"));
        assertTrue(new File(LocalZipPaths.getDysDir(), "fu_gufeng_zh.bundle").isFile());
        for (FaceSwapItem face : LocalFaceSwapItems.listLocalItems()) {
            assertTrue(new File(face.smallImg).isFile());
        }
        assertEquals("Basic", TemplateReposity.INSTANCE.getAlbumList().get(0).fullname);
    }
}
